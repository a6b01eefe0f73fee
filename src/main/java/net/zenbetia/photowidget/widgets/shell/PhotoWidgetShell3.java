package net.zenbetia.photowidget.widgets.shell;

import net.zenbetia.photowidget.widgets.PhotoWidget;

/** Shell class for photo widget #3. */
public class PhotoWidgetShell3 extends PhotoWidget {
}
