package net.zenbetia.photowidget.widgets.shell;

import net.zenbetia.photowidget.widgets.PhotoWidget;

/** Shell class for photo widget #5. */
public class PhotoWidgetShell5 extends PhotoWidget {
}
