package com.melvaro.minecraftpe.minecraftpeservers.viewcontroller;

import android.view.View;

final class RegisterFragmentCloseListener implements View.OnClickListener {
    /**
     * The {@link RegisterFragment} that this {@link
     * android.view.View.OnClickListener} is attached to.
     */
    final RegisterFragment fragment;

    RegisterFragmentCloseListener(final RegisterFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(final View view) {
        // close() is static, so the attached fragment does not affect it. It always returns the
        // manage tab to login.
        fragment.close();

    }
}
