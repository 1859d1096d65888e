package com.netease.ntunisdk.lbs;

/**
 * Declares an empty final class with no fields or methods, so it holds no state.
 */
public final class LegacyPermissionUtil$$ExternalSyntheticApiModelOutline0 {}
