// Stand-in for the renamed copy of Glide's Transition: Glide's.
package com.netease.glide.request.transition;

public interface Transition<R> extends com.bumptech.glide.request.transition.Transition<R> {
}
