/*
 * Called after PromotingDialog closes when its go-to-market button is tapped.
 */
package com.talrevia.launcher.lib.dialogs;

public interface PromoListener {
    void onGoToMarket();
}
