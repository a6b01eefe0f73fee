package net.zenbetia.photowidget.widgets.shell;

import net.zenbetia.photowidget.widgets.PhotoWidget;

/** Shell class for photo widget #4. */
public class PhotoWidgetShell4 extends PhotoWidget {
}
