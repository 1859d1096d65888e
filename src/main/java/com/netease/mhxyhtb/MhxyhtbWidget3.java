package com.netease.mhxyhtb;

import org.belnofen.widget.ConfigWidgetProvider;

/**
 * One of the game's home-screen widgets: shows the widget config the game set through the widget
 * SDK, and hands taps to the SDK's click callback.
 */
public class MhxyhtbWidget3 extends ConfigWidgetProvider {
}
