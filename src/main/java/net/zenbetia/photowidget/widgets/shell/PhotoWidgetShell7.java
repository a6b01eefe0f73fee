package net.zenbetia.photowidget.widgets.shell;

import net.zenbetia.photowidget.widgets.PhotoWidget;

/** Shell class for photo widget #7. */
public class PhotoWidgetShell7 extends PhotoWidget {
}
