package net.zenbetia.photowidget.widgets.shell;

import net.zenbetia.photowidget.widgets.PhotoWidget;

/** Shell class for photo widget #2. */
public class PhotoWidgetShell2 extends PhotoWidget {
}
