// Stand-in for the relocated Glide CustomTarget: a com.bumptech.glide CustomTarget that hands the
// resource on with the relocated Transition type.
package com.netease.glide.request.target;

import com.netease.glide.request.transition.Transition;

public abstract class CustomTarget<T> extends com.bumptech.glide.request.target.CustomTarget<T> {
    public abstract void onResourceReady(T resource, Transition<? super T> transition);

    @Override
    public final void onResourceReady(T resource, com.bumptech.glide.request.transition.Transition<? super T> transition) {
        onResourceReady(resource, transition == null ? null : transition::transition);
    }
}
