// One of the app's home-screen widget providers: shows the widget config and hands taps to the
// registered click callback.
package org.belnofen.widget;

public class WidgetProvider3572745343 extends ConfigWidgetProvider {
}
