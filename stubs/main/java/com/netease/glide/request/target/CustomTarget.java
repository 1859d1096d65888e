// Stand-in for the renamed copy of Glide's CustomTarget: a Glide CustomTarget whose result comes
// with the renamed Transition.
package com.netease.glide.request.target;

import com.netease.glide.request.transition.Transition;

public abstract class CustomTarget<T> extends com.bumptech.glide.request.target.CustomTarget<T> {
    public abstract void onResourceReady(T resource, Transition<? super T> transition);

    @Override
    public final void onResourceReady(T resource,
            final com.bumptech.glide.request.transition.Transition<? super T> transition) {
        onResourceReady(resource, transition == null ? null : new Transition<T>() {
            @Override
            public boolean transition(T current, ViewAdapter adapter) {
                return transition.transition(current, adapter);
            }
        });
    }
}
