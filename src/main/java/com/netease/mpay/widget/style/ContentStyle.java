package com.netease.mpay.widget.style;

import com.netease.mpay.widget.AgeTipsHelper;

/**
 * Look of a content page: its age-tip icon settings.
 */
public class ContentStyle extends AgeTipsHelper.Config {
}
