package net.zenbetia.photowidget.widgets.shell;

import net.zenbetia.photowidget.widgets.PhotoWidget;

/**
 * Shell class for photo widget #1.
 */
public class PhotoWidgetShell1 extends PhotoWidget {
}
