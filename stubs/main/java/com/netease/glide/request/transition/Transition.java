// Stand-in for the relocated Glide Transition: the com.bumptech.glide Transition under this name.
package com.netease.glide.request.transition;

public interface Transition<R> extends com.bumptech.glide.request.transition.Transition<R> {
}
