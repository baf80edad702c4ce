/*
 * Shows an upsell dialog with an animated title, a list of premium features and an upgrade button
 * that can carry a price. View setup lives in an override of setContentView. It binds views
 * through ButterKnife, sets the title font and text animation, lays the list out horizontally in
 * landscape and vertically otherwise, writes the button label and animates the list and button in.
 * onCreate and onConfigurationChanged both inflate the same layout through it, so a rotation
 * rebuilds the views for the new orientation. Button clicks only reach the PremiumDialogListener.
 */
package com.bo.fotoo.ui.settings.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bo.fotoo.R;
import com.bo.fotoo.util.Dimens;
import com.bo.fotoo.ui.settings.dialogs.adapter.PremiumFeatureAdapter;
import com.bo.fotoo.ui.widgets.dialogs.BaseDialog;
import com.hanks.htextview.evaporate.EvaporateTextView;

public class GoPremiumDialog extends BaseDialog {

    EvaporateTextView htvTitle;
    RecyclerView recyclerView;
    TextView tvBtnUpgrade;

    private PremiumDialogListener listener;
    private String price;

    public GoPremiumDialog(Context context, String price, boolean showUpgrade) {
        super(context, showUpgrade);
        this.price = price;
    }

    /**
     * Makes the view fully transparent and shifts it up by Dimens.slideOffset, then starts a
     * ViewCompat animation chain that receives delayMs and an AccelerateDecelerateInterpolator.
     */
    private void animateIn(View v, long delayMs) {
        v.setAlpha(0);
        v.setTranslationY(-Dimens.slideOffset);
        ViewCompat.animate(v)
                .a(1f)
                .e(0)
                .b(delayMs)
                .a(300L)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .c();
    }

    private void updateUpgradeText() {
        // tvBtnUpgrade is null until setContentView has bound the views, so calling setPrice
        // before onCreate only stores the price; setContentView calls this method again later.
        if (tvBtnUpgrade == null) return;
        // A null or empty price gives the plain upgrade label; otherwise the label is followed by
        // the price in parentheses.
        if (!TextUtils.isEmpty(price)) {
            tvBtnUpgrade.setText(getContext().getString(R.string.upgrade)
                    + " (" + price + ")");
        } else {
            tvBtnUpgrade.setText(R.string.upgrade);
        }
    }

    private void animateViews() {
        // The list gets a delay value of 500 and the button 600.
        animateIn(recyclerView, 500);
        animateIn(tvBtnUpgrade, 600);
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public GoPremiumDialog setListener(PremiumDialogListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.ft_dialog_go_premium);
    }

    public void setPrice(String price) {
        // TextUtils.equals treats two nulls as equal, so setting the same price again skips the
        // label update.
        if (!TextUtils.equals(price, this.price)) {
            this.price = price;
            updateUpgradeText();
        }
    }

    /**
     * The dialog does not dismiss itself here; the listener receives the dialog and decides what
     * to do, and with no listener the click does nothing.
     */
    void onClickDismiss() {
        if (listener != null) {
            listener.onDismiss(this);
        }
    }

    void onClickUpgrade() {
        if (listener != null) {
            listener.onUpgrade(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ft_dialog_go_premium);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        ButterKnife.bind(this);
        htvTitle.setTypeface(ResourcesCompat.getFont(getContext(), R.font.robotom));
        htvTitle.animateText(getContext().getString(R.string.go_premium_with_fotoo));

        // init recycler view
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // This runs on every setContentView, so a layout inflated after rotation picks the
        // orientation that is current at that moment.
        if (getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            // Config recycler view to work in landscape mode
            layoutManager.k(LinearLayoutManager.HORIZONTAL);
            recyclerView.setHorizontalFadingEdgeEnabled(true);
        } else {
            layoutManager.k(LinearLayoutManager.VERTICAL);
            recyclerView.setVerticalFadingEdgeEnabled(true);
        }
        recyclerView.setFadingEdgeLength(getContext().getResources()
                .getDimensionPixelSize(R.dimen.premium_fading_edge));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new PremiumFeatureAdapter());
        // show upgrade button ui
        updateUpgradeText();
        // animate views
        animateViews();
    }

    public interface PremiumDialogListener {
        void onDismiss(Dialog dialog);

        void onUpgrade(Dialog dialog);
    }
}
