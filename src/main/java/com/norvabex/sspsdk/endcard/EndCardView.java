/*
 * Builds and lays out an ad end card from an AdCreative. The constructor copies the creative's app
 * data into final fields and creates the child views, but attaches none of them. The views are the
 * icon, app name and title, an optional tip tag, and, for deeplink or direct-download ads, a
 * rating bar and a download count. onStateChanged later places those same view instances with
 * ConstraintLayout params. On INVISIBLE it picks a layout by the card state's ordinal; on GONE it
 * clears the card and builds the full vertical layout. Each layout pass creates a new download
 * button, and every click comes back to onClick, which either asks the host activity to replay or
 * forwards a click event to the host through the stored callback.
 */
package com.norvabex.sspsdk.endcard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Constraints;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;

import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.component.button.DownloadButtonView;
import com.norvabex.sspsdk.component.imageview.QYNiceImageView;
import com.norvabex.sspsdk.ssp.activity.QyTrueViewActivity;

import unnamed.AdCreative;
import unnamed.AdEvent;
import unnamed.CardContext;
import unnamed.CardState;
import unnamed.ClickArea;
import unnamed.ClickType;
import unnamed.DimensionUtils;
import unnamed.DownloadBinder;
import unnamed.StarRatingBar;
import unnamed.StringFormatter;
import unnamed.StringUtils;
import unnamed.TagViewFactory;

/**
 * The card registers itself as the click listener for its children, and every layout anchors them
 * by the ids given in the init methods, so an id change must be made everywhere it is referenced.
 */
@SuppressLint("ViewConstructor")
public class EndCardView extends CardBaseView {

    /**
     * Raw creative rating; initRatingBar reduces it to one of two displayed values.
     */
    private final float rating;
    private final String title;
    /**
     * Download count as already formatted by StringFormatter.formatCount, shown with a suffix
     * label in the vertical and banner layouts.
     */
    private final String downloadCountText;
    /**
     * Number of ratings, formatted and shown only by the ordinal 1 layout for downloadable ads.
     */
    private final int commentCount;
    private final ClickType clickType;
    /**
     * True for DEEPLINK and DIRECT_DOWNLOAD click types; ratingBar and downloadCountView are
     * created only when it is true, so every use of them is guarded by this flag.
     */
    private final boolean isDownloadable;
    private final String buttonText;
    /**
     * apkName and packageName are used only to bind a DownloadBinder for direct-download ads that
     * carry a tip tag.
     */
    private final String apkName;
    private final String packageName;

    /**
     * Stays null unless isDownloadable, like downloadCountView.
     */
    private StarRatingBar ratingBar;
    private TextView downloadCountView;
    private TextView appNameView;
    private QYNiceImageView icon;
    private TextView titleView;
    /**
     * Non-null only when the creative has a tip tag; its presence changes several anchors and the
     * click area reported for the button.
     */
    private TextView tipView;
    /**
     * Created lazily by the first layout pass that shows the reward link and reused on later
     * passes.
     */
    private TextView rewardView;
    /**
     * Read only inside layoutViews, so a change affects the next layout pass, not views already
     * placed.
     */
    private boolean rewardUnlocked;
    /**
     * onClick casts this to HostListener, so a click that arrives before setCallback has stored a
     * value fails with a NullPointerException.
     */
    private CardBaseView.ViewCallback callback;

    @SuppressLint("ClickableViewAccessibility")
    public EndCardView(@NonNull Context context, AdCreative creative, CardContext cardContext) {
        super(context, cardContext);
        // The title is read from the app JSON; initTitleView calls length() on it, so it must not
        // be null.
        this.title = creative.getAppJson().optString("title");
        this.downloadCountText = StringFormatter.formatCount(creative.getDownloadCount());
        this.commentCount = creative.getRatingCount();
        this.rating = creative.getRating();
        this.apkName = creative.getAppJson().optString("apkName");
        this.packageName = creative.getPackageName();
        this.clickType = creative.getClickType();
        // Both click types count as downloadable, and that decides whether the rating row exists
        // in any layout.
        this.isDownloadable = this.clickType == ClickType.DEEPLINK || this.clickType == ClickType.DIRECT_DOWNLOAD;
        this.buttonText = creative.getButtonText();

        // The tip view is created only for creatives that report a tip tag.
        if (creative.hasTipTag()) {
            this.tipView = TagViewFactory.createTagView(context, creative.getTipTag());
            // This id is the anchor other views attach to, and onClick's findViewById checks for
            // it.
            tipView.setId(R.id.y);
        }

        // initTitleView reads the title field, so it must run after the field assignments above.
        initAppName(creative.getAppName());
        initIcon(creative.getIconUrl());
        initTitleView();
        if (this.isDownloadable) {
            initRatingBar();
            initDownloadCount();
        }

        // With the card as its own listener, taps outside the icon, button and reward link are
        // reported as GRAPHIC clicks.
        setOnClickListener(this);
    }

    /**
     * Only id, size and visibility are set here; each layout that shows the view sets its text and
     * colour.
     */
    private void initDownloadCount() {
        downloadCountView = new TextView(context);
        downloadCountView.setId(R.id.A);
        downloadCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        downloadCountView.setSingleLine();
        downloadCountView.setGravity(Gravity.CENTER);
        // The view is hidden when the formatted count is empty.
        downloadCountView.setVisibility(
                StringUtils.isEmpty(String.valueOf(downloadCountText)) ? GONE : VISIBLE);
    }

    /**
     * The rating bar is display-only: an indicator, not clickable, with five stars.
     */
    private void initRatingBar() {
        ratingBar = new StarRatingBar(context, null);
        ratingBar.setId(R.id.G);

        // Only two values are ever shown: exactly 5.0 gives five full stars, and any other rating,
        // e.g. 3.2 or 4.9, gives 4.5.
        ratingBar.setRating(rating != 5.0F ? 4.5F : 5.0F);
        ratingBar.setNumStars(5);
        ratingBar.setIsIndicator(true);
        ratingBar.setVisibility(VISIBLE);
        ratingBar.setClickable(false);

        int yellow = getResources().getColor(R.color.n);
        int gray = getResources().getColor(R.color.m);
        ratingBar.setProgressTintList(new ColorStateList(new int[][]{new int[0], new int[0]}, new int[]{yellow, gray}));
    }

    @SuppressLint("ClickableViewAccessibility")
    private void createDownloadButton(float width, float height, float textSize) {
        downloadButton = new DownloadButtonView(getContext());
        downloadButton.setId(R.id.z);
        downloadButton.setWidth(DimensionUtils.dp2px(getContext(), width));
        downloadButton.setHeight(DimensionUtils.dp2px(getContext(), height));
        downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        // A 4dp corner radius; the ordinal 0 layout overrides it with 2dp.
        int radius = DimensionUtils.dp2px(getContext(), 4f);
        downloadButton.setCornerRadius(radius);

        // Direct-download ads with a tip tag get a fixed label and a DownloadBinder bound to
        // packageName and apkName; every other ad shows the creative's buttonText.
        if (clickType == ClickType.DIRECT_DOWNLOAD && tipView != null) {
            String tip = "\u7acb\u5373\u4e0b\u8f7d";
            downloadButton.setButtonText(tip);
            DownloadBinder binder = new DownloadBinder(downloadButton, null);
            binder.bind(packageName, apkName);
            downloadButton.setDownloadBinder(binder);
        } else {
            downloadButton.setButtonText(buttonText);
        }

        // Button clicks reach onClick, which reports them with a button click area rather than
        // GRAPHIC.
        downloadButton.setOnClickListener(this);
        downloadButton.setPrimaryColor(ContextCompat.getColor(getContext(), R.color.l));
        downloadButton.setSecondaryColor(ContextCompat.getColor(getContext(), R.color.k));
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initIcon(String iconUrl) {
        icon = new QYNiceImageView(context);
        icon.setId(R.id.D);
        icon.setImageUrl(iconUrl);
        icon.setOnClickListener(this);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int cornerRadius = DimensionUtils.dp2px(context, 12f);
        DimensionUtils.setRoundCorner(icon, cornerRadius);
        // The 0.5dp padding leaves a thin edge of the background drawable visible around the
        // image.
        int borderWidth = DimensionUtils.dp2px(context, 0.5f);
        icon.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
        icon.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.r));
    }

    /**
     * Caps the app name at eight characters; for example, a 12-character name keeps its first 8.
     * appName must not be null because length() is called on it. Every layout except ordinals 2
     * and 3 replaces the 16dp size set here.
     */
    private void initAppName(String appName) {
        appNameView = new TextView(context);
        appNameView.setId(R.id.F);

        if (appName.length() > 8) {
            appName = appName.substring(0, 8);
        }
        appNameView.setText(appName);
        appNameView.setTextColor(Color.BLACK);
        appNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                DimensionUtils.scaleTextSize(getContext(), 16f));
        TextPaint paint = appNameView.getPaint();
        paint.setFakeBoldText(true);
        appNameView.setSingleLine();
        // The visibility check uses the truncated name, so an empty name hides the view.
        appNameView.setVisibility(
                StringUtils.isEmpty(appName) ? GONE : VISIBLE);
    }

    /**
     * Builds the full vertical stack: icon, app name, title, the optional rating bar and download
     * count, the button, the optional reward link and the optional tip. Each view's top and bottom
     * link to its neighbours' ids, forming one vertical chain centred between the parent's left
     * and right edges. isVerticalFull only gates the reward link, which also needs rewardUnlocked:
     * ordinals 4 to 7 pass false and the GONE branch passes true. Views are added without being
     * detached first.
     */
    private void layoutViews(boolean isVerticalFull) {
        ConstraintSet set = new ConstraintSet();
        // The icon is a 100dp square and heads the chain.
        int iconSize = DimensionUtils.dp2px(context, 100f);
        ConstraintLayout.LayoutParams iconParam = new ConstraintLayout.LayoutParams(iconSize, iconSize);
        iconParam.topToTop = ConstraintSet.PARENT_ID;
        iconParam.bottomToTop = R.id.F;
        iconParam.leftToLeft = ConstraintSet.PARENT_ID;
        iconParam.rightToRight = ConstraintSet.PARENT_ID;
        // The spread style on the chain head spaces all chain members evenly over the card's
        // height.
        iconParam.verticalChainStyle = ConstraintSet.CHAIN_SPREAD;
        addView(icon, iconParam);

        // Replaces the sizes set at init with 26dp bold black text.
        appNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26f);
        TextPaint paint = appNameView.getPaint();
        paint.setFakeBoldText(true);
        appNameView.setTextColor(Color.BLACK);
        // -2 is WRAP_CONTENT in both directions.
        ConstraintLayout.LayoutParams title1Param = new ConstraintLayout.LayoutParams(-2, -2);
        title1Param.leftToLeft = ConstraintSet.PARENT_ID;
        title1Param.rightToRight = ConstraintSet.PARENT_ID;
        title1Param.topToBottom = R.id.D;
        title1Param.bottomToTop = R.id.H;
        addView(appNameView, title1Param);

        // Shows the full title on up to two centred lines, replacing any truncated text left by
        // initTitleView.
        titleView.setText(title);
        titleView.setSingleLine(false);
        titleView.setMaxLines(2);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        // Width 0 means match-constraint, so the title spans between the parent's edges and can
        // wrap.
        ConstraintLayout.LayoutParams title2Param = new ConstraintLayout.LayoutParams(0, -2);
        title2Param.leftToLeft = ConstraintSet.PARENT_ID;
        title2Param.rightToRight = ConstraintSet.PARENT_ID;
        title2Param.topToBottom = R.id.F;
        // The next link in the chain is the rating bar when it exists, otherwise the button.
        title2Param.bottomToTop = this.isDownloadable ? R.id.G : R.id.z;
        addView(titleView, title2Param);

        if (this.isDownloadable) {
            ratingBar.setMinimumWidth(DimensionUtils.dp2px(context, 24f));
            ratingBar.setStarPadding(DimensionUtils.dp2px(context, 10f));
            ConstraintLayout.LayoutParams ratingBarParam = new ConstraintLayout.LayoutParams(0,
                    DimensionUtils.dp2px(context, 24f));
            // Width 0 with 58dp side margins, capped at 160dp. On a 360dp-wide card, for example,
            // 360 - 116 = 244dp is available, so the bar is capped at 160dp.
            ratingBarParam.matchConstraintMaxWidth = DimensionUtils.dp2px(context, 160f);
            ratingBarParam.setMargins(DimensionUtils.dp2px(context, 58f), 0,
                    DimensionUtils.dp2px(context, 58f), 0);
            ratingBarParam.leftToLeft = ConstraintSet.PARENT_ID;
            ratingBarParam.rightToRight = ConstraintSet.PARENT_ID;
            ratingBarParam.topToBottom = R.id.H;
            ratingBarParam.bottomToTop = R.id.A;
            addView(ratingBar, ratingBarParam);

            // A fixed suffix is appended to the formatted count.
            downloadCountView.setText(downloadCountText + "\u4eba\u5df2\u4e0b\u8f7d");
            downloadCountView.setTextColor(Color.GRAY);
            ConstraintLayout.LayoutParams downloadParams = new ConstraintLayout.LayoutParams(-2,
                    DimensionUtils.dp2px(context, 18f));
            downloadParams.leftToLeft = ConstraintSet.PARENT_ID;
            downloadParams.rightToRight = ConstraintSet.PARENT_ID;
            downloadParams.topToBottom = R.id.G;
            downloadParams.bottomToTop = R.id.z;
            addView(downloadCountView, downloadParams);
        }

        // The full layout uses a 260x50dp button with 25dp text.
        createDownloadButton(260f, 50f, 25f);
        ConstraintLayout.LayoutParams buttonParam = new ConstraintLayout.LayoutParams(
                DimensionUtils.dp2px(context, 260f), DimensionUtils.dp2px(context, 50f));
        buttonParam.leftToLeft = ConstraintSet.PARENT_ID;
        buttonParam.rightToRight = ConstraintSet.PARENT_ID;
        // The top anchor is the download count when it exists, otherwise the title.
        buttonParam.topToBottom = this.isDownloadable ? R.id.A : R.id.H;
        // Bottom anchor priority is the reward link, then the tip, then the parent edge. This
        // matches what rewardView and tipView anchor to, so the chain stays linked in both
        // directions.
        if (isVerticalFull && rewardUnlocked) {
            buttonParam.bottomToTop = R.id.E;
        } else if (tipView != null) {
            buttonParam.bottomToTop = R.id.y;
        } else {
            buttonParam.bottomToBottom = ConstraintSet.PARENT_ID;
        }
        addView(downloadButton, buttonParam);

        if (isVerticalFull && rewardUnlocked) {
            // The first pass that shows the link creates the view; later passes reuse it.
            if (rewardView == null) {
                rewardView = new TextView(getContext());
                rewardView.setId(R.id.E);
                rewardView.setText("\u518d\u770b\u4e00\u4e2a\u83b7\u53d6\u66f4\u591a\u5956\u52b1 >");
                rewardView.setTextColor(ContextCompat.getColor(getContext(), R.color.l));
                rewardView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                        DimensionUtils.scaleTextSize(getContext(), 16f));
                rewardView.setOnClickListener(this);
                // The touch target is widened beyond the text bounds so the short link is easier
                // to tap.
                DimensionUtils.expandTouchArea(rewardView, 60, 20, 60, 20);
            }
            ConstraintLayout.LayoutParams rewardViewParams = new ConstraintLayout.LayoutParams(-2, -2);
            rewardViewParams.leftToLeft = ConstraintSet.PARENT_ID;
            rewardViewParams.rightToRight = ConstraintSet.PARENT_ID;
            rewardViewParams.topToBottom = R.id.z;
            // The link's bottom goes to the tip when present, otherwise to the parent, keeping it
            // in the chain.
            if (tipView != null) {
                rewardViewParams.bottomToTop = R.id.y;
            } else {
                rewardViewParams.bottomToBottom = ConstraintSet.PARENT_ID;
            }
            addView(rewardView, rewardViewParams);
        }

        // The tip spans the full width minus 7dp on each side, ends the chain and is pinned to the
        // parent's bottom.
        if (tipView != null) {
            int sideMargin = DimensionUtils.dp2px(context, 7f);
            DimensionUtils.setTagColor(tipView, getResources().getColor(R.color.d));

            ConstraintLayout.LayoutParams tipParams = new ConstraintLayout.LayoutParams(-1, -2);
            tipParams.leftMargin = sideMargin;
            tipParams.rightMargin = sideMargin;
            tipParams.leftToLeft = ConstraintSet.PARENT_ID;
            tipParams.rightToRight = ConstraintSet.PARENT_ID;
            // The tip's top follows whichever view sits directly above it: the reward link when
            // shown, else the button.
            tipParams.topToBottom = (isVerticalFull && rewardUnlocked) ? R.id.E : R.id.z;
            tipParams.bottomToBottom = ConstraintSet.PARENT_ID;
            addView(tipView, tipParams);
        }

        set.applyTo(this);
    }

    /**
     * Gives the title view its id, colour, scaled 12dp size and single-line mode. Text is set here
     * only for titles longer than ten characters, keeping the first ten (for example, 15
     * characters become 10). Shorter titles get their text from whichever layout places the view.
     */
    private void initTitleView() {
        titleView = new TextView(getContext());
        titleView.setId(R.id.H);

        if (title.length() > 10) {
            titleView.setText(title.substring(0, 10));
        }
        titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.o));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                DimensionUtils.scaleTextSize(getContext(), 12f));
        titleView.setSingleLine();
        // The view is hidden when the title is empty; the downloadable banner layout forces it
        // visible again.
        titleView.setVisibility(StringUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    @Override
    public void onStateChanged(int visibility, CardState state) {
        switch (visibility) {
            case INVISIBLE:
                // The layout is chosen by the position of the card state
                switch (state.ordinal()) {
                    // Ordinal 0 is a compact row: a 59dp icon on the left, with app name and title
                    // stacked between the icon and a small button on the right, and the tip below.
                    case 0: {
                        Constraints.LayoutParams iconParam0 = new Constraints.LayoutParams(
                                DimensionUtils.dp2px(context, 59f), DimensionUtils.dp2px(context, 59f));
                        iconParam0.leftToLeft = R.id.I;
                        iconParam0.topToTop = R.id.I;
                        // The icon's bottom anchors to the tip when one exists, so the tip gets
                        // its own row under the icon.
                        if (tipView != null) {
                            iconParam0.bottomToTop = R.id.y;
                        } else {
                            iconParam0.bottomToBottom = R.id.I;
                        }
                        // Equal 10dp top and bottom margins, with a 16dp inset from the left.
                        iconParam0.bottomMargin = iconParam0.topMargin = DimensionUtils.dp2px(context, 10f);
                        iconParam0.leftMargin = DimensionUtils.dp2px(context, 16f);
                        addView(icon, iconParam0);

                        // Width 0 stretches the name between the icon and the button.
                        Constraints.LayoutParams appNameParam0 = new Constraints.LayoutParams(0, -2);
                        appNameParam0.leftToRight = R.id.D;
                        appNameParam0.topToTop = R.id.D;
                        appNameParam0.rightToLeft = R.id.z;
                        appNameParam0.bottomToTop = R.id.H;
                        appNameParam0.leftMargin = DimensionUtils.dp2px(context, 8f);
                        appNameParam0.rightMargin = DimensionUtils.dp2px(context, 16f);
                        // goneLeftMargin applies only if the icon is GONE: the name then keeps an
                        // 80dp left margin instead of 8dp.
                        appNameParam0.goneLeftMargin = DimensionUtils.dp2px(context, 80f);
                        // The packed chain keeps the name and title together as one block aligned
                        // with the icon.
                        appNameParam0.verticalChainStyle = ConstraintSet.CHAIN_PACKED;
                        appNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                                DimensionUtils.scaleTextSize(getContext(), 13f));
                        addView(appNameView, appNameParam0);

                        titleView.setSingleLine(false);
                        titleView.setMaxLines(2);
                        titleView.setEms(11);
                        // The title is capped at 22 characters on up to two lines; for example, a
                        // 30-character title keeps its first 22.
                        if (title.length() > 22) {
                            titleView.setText(title.substring(0, 22));
                        } else {
                            titleView.setText(title);
                        }
                        Constraints.LayoutParams titleParam0 = new Constraints.LayoutParams(0, -2);
                        titleParam0.leftToRight = R.id.D;
                        titleParam0.topToBottom = R.id.F;
                        titleParam0.bottomToBottom = R.id.D;
                        titleParam0.rightToLeft = R.id.z;
                        titleParam0.topMargin = DimensionUtils.dp2px(context, 8f);
                        titleParam0.leftMargin = DimensionUtils.dp2px(context, 8f);
                        titleParam0.rightMargin = DimensionUtils.dp2px(context, 16f);
                        titleParam0.goneLeftMargin = DimensionUtils.dp2px(context, 80f);
                        addView(titleView, titleParam0);

                        // The params are wrap-content wide and match-parent tall, centred on the
                        // icon vertically.
                        createDownloadButton(74f, 28f, 13f);
                        ConstraintLayout.LayoutParams buttonParam0 = new ConstraintLayout.LayoutParams(-2, -1);
                        buttonParam0.topToTop = R.id.D;
                        buttonParam0.bottomToBottom = R.id.D;
                        buttonParam0.rightToRight = R.id.I;
                        buttonParam0.rightMargin = DimensionUtils.dp2px(context, 16f);
                        // The button was just created above, and its radius here replaces the 4dp
                        // set in createDownloadButton.
                        if (downloadButton != null) {
                            downloadButton.setCornerRadius(DimensionUtils.dp2px(context, 2f));
                        }
                        addView(downloadButton, buttonParam0);

                        // The tip runs full width below the icon with 10dp margins on the left,
                        // right and bottom.
                        if (tipView != null) {
                            ConstraintLayout.LayoutParams tipParam0 = new ConstraintLayout.LayoutParams(-1, -2);
                            tipParam0.bottomToBottom = R.id.I;
                            tipParam0.leftToLeft = R.id.I;
                            tipParam0.rightToRight = R.id.I;
                            tipParam0.topToBottom = R.id.D;
                            int margin = DimensionUtils.dp2px(context, 10f);
                            tipParam0.leftMargin = margin;
                            tipParam0.bottomMargin = margin;
                            tipParam0.rightMargin = margin;
                            addView(tipView, tipParam0);
                        }
                        break;
                    }
                    // Ordinal 1 is a large layout: a 70dp icon 126dp from the top, with the name
                    // in white 21dp text beside it. Beneath the name comes either a rating bar
                    // with the rating count or a title of up to 24 characters, and a wide button
                    // sits near the bottom.
                    case 1: {
                        Guideline guideline = new Guideline(context);
                        guideline.setId(R.id.C);
                        ConstraintLayout.LayoutParams lineParam = new ConstraintLayout.LayoutParams(-2, -2);
                        lineParam.topToTop = R.id.I;
                        lineParam.bottomToBottom = R.id.I;
                        lineParam.guidePercent = 0.5f;
                        lineParam.orientation = ConstraintLayout.LayoutParams.HORIZONTAL;
                        addView(guideline, lineParam);

                        ConstraintLayout.LayoutParams iconParam = new ConstraintLayout.LayoutParams(
                                DimensionUtils.dp2px(context, 70f), DimensionUtils.dp2px(context, 70f));
                        iconParam.leftToLeft = R.id.I;
                        iconParam.topToTop = R.id.I;
                        iconParam.topMargin = DimensionUtils.dp2px(context, 126f);
                        iconParam.leftMargin = DimensionUtils.dp2px(context, 48f);
                        addView(icon, iconParam);

                        appNameView.setTextColor(Color.WHITE);
                        appNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                                DimensionUtils.scaleTextSize(getContext(), 21f));
                        ConstraintLayout.LayoutParams appNameParam = new ConstraintLayout.LayoutParams(0, -2);
                        appNameParam.leftToRight = R.id.D;
                        appNameParam.rightToRight = R.id.I;
                        appNameParam.topToTop = R.id.D;
                        appNameParam.leftMargin = DimensionUtils.dp2px(context, 17f);
                        appNameParam.rightMargin = DimensionUtils.dp2px(context, 48f);
                        appNameParam.goneLeftMargin = DimensionUtils.dp2px(context, 48f);
                        addView(appNameView, appNameParam);

                        if (this.isDownloadable) {
                            ratingBar.setMinimumHeight(DimensionUtils.dp2px(context, 12f));
                            ratingBar.setMinimumWidth(DimensionUtils.dp2px(context, 12f));
                            ratingBar.setStarPadding(DimensionUtils.dp2px(context, 8f));
                            ConstraintLayout.LayoutParams ratingBarParam1 = new ConstraintLayout.LayoutParams(
                                    DimensionUtils.dp2px(context, 85f),
                                    DimensionUtils.dp2px(context, 14f));
                            ratingBarParam1.leftToRight = R.id.D;
                            ratingBarParam1.topToBottom = R.id.F;
                            ratingBarParam1.topMargin = DimensionUtils.dp2px(context, 20f);
                            ratingBarParam1.leftMargin = DimensionUtils.dp2px(context, 17f);
                            addView(ratingBar, ratingBarParam1);

                            // This layout shows the rating count instead of the download count,
                            // with a fixed suffix.
                            downloadCountView.setText(StringFormatter.formatCount(commentCount) + "\u4e2a\u8bc4\u5206");
                            downloadCountView.setTextColor(Color.WHITE);
                            ConstraintLayout.LayoutParams downloadParams1 = new ConstraintLayout.LayoutParams(-2, -2);
                            // The chained assignment sets both leftToRight and bottomToBottom to
                            // the rating bar's id, so the text sits right of the bar with their
                            // bottoms aligned.
                            downloadParams1.leftToRight = downloadParams1.bottomToBottom = R.id.G;
                            downloadParams1.leftMargin = DimensionUtils.dp2px(context, 12f);
                            addView(downloadCountView, downloadParams1);
                        } else {
                            // The title is capped at 24 characters inside a fixed 162x37dp box;
                            // for example, a 30-character title keeps its first 24.
                            if (title.length() > 24) {
                                titleView.setText(title.substring(0, 24));
                            } else {
                                titleView.setText(title);
                            }
                            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.b));
                            titleView.setSingleLine(false);
                            titleView.setMaxLines(2);
                            titleView.setMaxEms(12);
                            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                                    DimensionUtils.scaleTextSize(getContext(), 13f));
                            ConstraintLayout.LayoutParams titleParam1 = new ConstraintLayout.LayoutParams(
                                    DimensionUtils.dp2px(context, 162f), DimensionUtils.dp2px(context, 37f));
                            titleParam1.leftToRight = R.id.D;
                            titleParam1.topToBottom = R.id.F;
                            titleParam1.topMargin = DimensionUtils.dp2px(context, 4f);
                            titleParam1.leftMargin = DimensionUtils.dp2px(context, 17f);
                            addView(titleView, titleParam1);
                        }

                        // The params make the button 49dp tall and 260dp wide, centred between
                        // R.id.I's left and right edges.
                        createDownloadButton(260f, 50f, 19f);
                        ConstraintLayout.LayoutParams buttonParam2 = new ConstraintLayout.LayoutParams(
                                DimensionUtils.dp2px(context, 260f), DimensionUtils.dp2px(context, 49f));
                        if (tipView != null) {
                            buttonParam2.bottomToTop = R.id.y;
                        } else {
                            buttonParam2.bottomToBottom = R.id.I;
                        }
                        buttonParam2.leftToLeft = R.id.I;
                        buttonParam2.rightToRight = R.id.I;
                        // With a tip, the button sits 80dp above it; without one, 110dp above
                        // R.id.I's bottom.
                        buttonParam2.bottomMargin = DimensionUtils.dp2px(context, (tipView != null) ? 80f : 110f);
                        addView(downloadButton, buttonParam2);

                        if (tipView != null) {
                            // The tip is pinned 20dp above R.id.I's bottom and uses its own text
                            // colour here.
                            tipView.setTextColor(getResources().getColor(R.color.g));
                            ConstraintLayout.LayoutParams tipParams1 = new ConstraintLayout.LayoutParams(-1, -2);
                            tipParams1.bottomToBottom = R.id.I;
                            tipParams1.leftToLeft = R.id.I;
                            tipParams1.rightToRight = R.id.I;
                            tipParams1.bottomMargin = DimensionUtils.dp2px(context, 20f);
                            addView(tipView, tipParams1);
                        }

                        break;
                    }
                    // Ordinals 2 and 3 share a banner row: a square icon filling the height minus
                    // 8.5dp margins, the name at the top, detail below it, a 110x36dp button on
                    // the right, and a 280dp-wide tip to the left of the button.
                    case 2:
                    case 3: {
                        ConstraintLayout.LayoutParams iconParam1 = new ConstraintLayout.LayoutParams(0, 0);
                        iconParam1.leftToLeft = R.id.I;
                        iconParam1.topToTop = R.id.I;
                        iconParam1.bottomToBottom = R.id.I;
                        iconParam1.leftMargin = DimensionUtils.dp2px(context, 15f);
                        iconParam1.topMargin = DimensionUtils.dp2px(context, 8.5f);
                        iconParam1.bottomMargin = DimensionUtils.dp2px(context, 8.5f);
                        // The 1:1 ratio keeps the icon square while its top and bottom follow
                        // R.id.I.
                        iconParam1.dimensionRatio = "H,1:1";
                        addView(icon, iconParam1);

                        ConstraintLayout.LayoutParams appNameParam2 = new ConstraintLayout.LayoutParams(-2, -2);
                        appNameParam2.leftToRight = R.id.D;
                        appNameParam2.topToTop = R.id.I;
                        appNameParam2.leftMargin = DimensionUtils.dp2px(context, 10f);
                        appNameParam2.topMargin = DimensionUtils.dp2px(context, 13f);
                        appNameParam2.goneLeftMargin = DimensionUtils.dp2px(context, 16f);
                        addView(appNameView, appNameParam2);

                        // For downloadable ads the title view is reused to show a fixed label,
                        // forced visible even when the title is empty, followed by the rating bar
                        // and the download count.
                        if (this.isDownloadable) {
                            titleView.setTextColor(Color.GRAY);
                            titleView.setText("\u8bc4\u4ef7");
                            titleView.setVisibility(VISIBLE);
                            ConstraintLayout.LayoutParams titleParam2 = new ConstraintLayout.LayoutParams(-2, -2);
                            titleParam2.leftToRight = R.id.D;
                            titleParam2.bottomToBottom = R.id.I;
                            titleParam2.leftMargin = DimensionUtils.dp2px(context, 10f);
                            titleParam2.bottomMargin = DimensionUtils.dp2px(context, 16f);
                            titleParam2.goneLeftMargin = DimensionUtils.dp2px(context, 16f);
                            addView(titleView, titleParam2);

                            ratingBar.setMinimumHeight(DimensionUtils.dp2px(context, 12f));
                            ratingBar.setMinimumWidth(DimensionUtils.dp2px(context, 12f));
                            ratingBar.setStarPadding(DimensionUtils.dp2px(context, 4f));
                            ConstraintLayout.LayoutParams ratingBarParam2 = new ConstraintLayout.LayoutParams(
                                    DimensionUtils.dp2px(context, 85f),
                                    DimensionUtils.dp2px(context, 14f));
                            // The rating bar sits right of the label and is centred vertically on
                            // it.
                            ratingBarParam2.leftToRight = R.id.H;
                            ratingBarParam2.topToTop = R.id.H;
                            ratingBarParam2.bottomToBottom = R.id.H;
                            ratingBarParam2.leftMargin = DimensionUtils.dp2px(context, 8f);
                            addView(ratingBar, ratingBarParam2);

                            downloadCountView.setText(downloadCountText + "\u4eba\u5df2\u4e0b\u8f7d");
                            downloadCountView.setTextColor(Color.GRAY);
                            ConstraintLayout.LayoutParams downloadParams2 = new ConstraintLayout.LayoutParams(-2, -2);
                            // The download count is top-aligned with the label and placed right of
                            // the rating bar.
                            downloadParams2.topToTop = R.id.H;
                            downloadParams2.leftToRight = R.id.G;
                            downloadParams2.leftMargin = DimensionUtils.dp2px(context, 10f);
                            addView(downloadCountView, downloadParams2);
                        } else {
                            // The title is capped at 24 characters under the name; for example, 30
                            // characters become 24.
                            if (title.length() > 24) {
                                titleView.setText(title.substring(0, 24));
                            } else {
                                titleView.setText(title);
                            }
                            ConstraintLayout.LayoutParams titleParam3 = new ConstraintLayout.LayoutParams(-2, -2);
                            titleParam3.leftToRight = R.id.D;
                            titleParam3.topToBottom = R.id.F;
                            titleParam3.topMargin = DimensionUtils.dp2px(context, 11f);
                            titleParam3.leftMargin = DimensionUtils.dp2px(context, 12f);
                            addView(titleView, titleParam3);
                        }

                        // The dimensions passed here differ from the 110x36dp params the parent
                        // lays the button out with.
                        createDownloadButton(260f, 50f, 17f);
                        ConstraintLayout.LayoutParams buttonParam3 = new ConstraintLayout.LayoutParams(
                                DimensionUtils.dp2px(context, 110f),
                                DimensionUtils.dp2px(context, 36f));
                        buttonParam3.topToTop = R.id.I;
                        buttonParam3.bottomToBottom = R.id.I;
                        buttonParam3.rightToRight = R.id.I;
                        buttonParam3.rightMargin = DimensionUtils.dp2px(context, 20f);
                        addView(downloadButton, buttonParam3);

                        if (tipView != null) {
                            ConstraintLayout.LayoutParams tipParam2 = new ConstraintLayout.LayoutParams(
                                    DimensionUtils.dp2px(context, 280f), -2);
                            tipParam2.bottomToBottom = R.id.I;
                            // The tip ends 10dp left of the button and is centred vertically in
                            // R.id.I.
                            tipParam2.rightToLeft = R.id.z;
                            tipParam2.topToTop = R.id.I;
                            tipParam2.rightMargin = DimensionUtils.dp2px(context, 10f);
                            addView(tipView, tipParam2);
                        }

                        break;
                    }
                    // Ordinals 4 to 7 use the full vertical layout without the reward link;
                    // ordinals above 7 add no views.
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        layoutViews(false);
                        break;
                    default:
                        break;
                }
                // Reached for every ordinal, including those that add no views.
                dispatchEvent(CardEvents.layout());
                break;
            case GONE:
                // Existing children are removed first because layoutViews re-adds the same view
                // instances, and adding a view that already has a parent throws
                // IllegalStateException.
                removeAllViews();
                layoutViews(true);
                dispatchEvent(CardEvents.rebuild());
                break;
        }
    }

    @Override
    protected void setCallback(CardBaseView.ViewCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void setRewardUnlocked(boolean isUnlocked) {
        this.rewardUnlocked = isUnlocked;
    }

    @Override
    public void onClick(View view) {
        // The host activity is cast to QyTrueViewActivity, so this link only works when that
        // activity hosts the card.
        if (view.getId() == R.id.E) {
            ((QyTrueViewActivity) ((HostListener) callback).host.activity).performAction(QyTrueViewActivity.ACTION_REPLAY);
            return;
        }
        // The default area covers the card itself, the icon and any other listening view except
        // the button.
        ClickArea area = ClickArea.GRAPHIC;
        if (view == downloadButton) {
            // findViewById finds the tip only while it is attached, so the button reports
            // DIRECT_ACTION_BTN when the current layout shows a tip and BUTTON otherwise.
            area = (findViewById(R.id.y) != null)
                    ? ClickArea.DIRECT_ACTION_BTN
                    : ClickArea.BUTTON;
        }
        // The event carries the area, the clicked view and StringFormatter's text description of
        // that view.
        AdEvent adEvent = new AdEvent.ClickEventBuilder()
                .setClickArea(area).setView(view)
                .setViewInfo(StringFormatter.formatView(view))
                .build();
        ((HostListener) callback).host.handleClick(adEvent);
    }
}
