package net.zenbetia.photowidget.widgets.shell;

import net.zenbetia.photowidget.widgets.PhotoWidget;

/** Shell class for photo widget #6. */
public class PhotoWidgetShell6 extends PhotoWidget {
}
