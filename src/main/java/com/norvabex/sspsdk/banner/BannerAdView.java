/*
 * Builds an ad banner as a ConstraintLayout whose children and constraints depend on the ordinal
 * of a QyBannerStyle, and reports clicks, image-load results and close feedback to a weakly held
 * listener. A caller sets the close-button flag and listener, then calls bind once. bind copies
 * the creative's fields, creates the shared child views (close button, main image, logo, optional
 * download button), then one switch branch adds them with layout params. dispatchTouchEvent
 * records the last press position, and onClick later reads those fields to build the click event.
 * Image loading reports back through onValue.
 */
package com.norvabex.sspsdk.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;
import androidx.constraintlayout.widget.Guideline;

import com.norvabex.sspsdk.QyBannerStyle;
import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.component.button.DownloadButtonView;
import com.norvabex.sspsdk.component.imageview.QYNiceImageView;

import java.lang.ref.WeakReference;

import unnamed.AdCreative;
import unnamed.AdEvent;
import unnamed.AdEventListener;
import unnamed.ClickArea;
import unnamed.ClickType;
import unnamed.DimensionUtils;
import unnamed.DownloadBinder;
import unnamed.FeedbackDialog;
import unnamed.StringFormatter;
import unnamed.StringUtils;
import unnamed.TagViewFactory;
import unnamed.ValueCallback;

/**
 * Acts as its own click listener for the container, close button and download button, and as the
 * load callback of the main image. Layout params are kept in fields so each style branch can fill
 * them. Several branches read them later, as addDownloadButton does with downloadParams.
 */
class BannerAdView extends ConstraintLayout implements View.OnClickListener, ValueCallback<Integer> {
  private TextView titleView = null;
  private ImageView logoView = null;
  private TextView descView = null;
  private QYNiceImageView iconView = null;
  private Guideline guideline = null;
  private DownloadButtonView downloadButton = null;
  private ImageView closeButton = null;
  private View spacerView = null;
  private TextView tagView = null;
  /** 标题图层 */
  private ConstraintLayout.LayoutParams titleParams;
  /** logo 图层 */
  private ConstraintLayout.LayoutParams logoParams;
  /** 描述图层 */
  private ConstraintLayout.LayoutParams descParams;
  /** icon 图层 */
  private ConstraintLayout.LayoutParams iconParams;
  /** 按钮图层 */
  private ConstraintLayout.LayoutParams downloadParams;
  /** 关闭按钮图层 */
  private ConstraintLayout.LayoutParams closeParams;
  /** guideline 参照图层 */
  private ConstraintLayout.LayoutParams guidelineParams;
  /** 主图层 */
  private ConstraintLayout.LayoutParams mainParams;

  /** 是否展示关闭按钮 */
  private boolean showClose = true;

  /**
   * Held weakly so the banner does not keep the listener alive; every dispatch path checks both
   * the reference and its referent for null and then drops the event quietly.
   */
  protected WeakReference<AdEventListener> listenerRef;
  protected String title;
  protected String description;
  protected String templateType;
  protected String downloadUrl;
  protected String apkName;
  protected String iconUrl;
  /**
   * Stored by bind but not read anywhere else in this class.
   */
  protected boolean isPreview = false;
  protected AdCreative adItem;
  protected String imageUrl;
  /**
   * Typed as a plain View so createMainImage can be overridden. The base version creates a
   * QYNiceImageView and casts it back to that type.
   */
  protected View mainImage = null;
  protected QyBannerStyle style;
  protected ClickType downloadType;
  /**
   * Screen coordinates of the last ACTION_DOWN, taken from getRawX/getRawY.
   */
  protected float rawDownX = 0f;
  protected float rawDownY = 0f;
  /**
   * Coordinates relative to this container of the last ACTION_DOWN. The -999 starting value stays
   * in place until the first press, so a click event built before any touch carries -999 for these
   * and for touchX/touchY.
   */
  protected float downX = -999f;
  protected float downY = -999f;
  protected float touchX = -999f;
  protected float touchY = -999f;

  /** 重构 dispatchTouchEvent 获取点击坐标 */
  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    // Only the press is recorded, before the event is passed on. The click that follows fires
    // after ACTION_UP, so onClick reports where the finger went down, not where it lifted.
    // downX/downY and touchX/touchY always hold the same values.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      downX = event.getX();
      downY = event.getY();
      touchX = event.getX();
      touchY = event.getY();
      rawDownX = event.getRawX();
      rawDownY = event.getRawY();
    }
    return super.dispatchTouchEvent(event);
  }


  /**
   * The constructor adds no children. Nothing is shown until bind runs.
   */
  public BannerAdView(@NonNull Context context) {
    super(context);
  }

  /**
   * Only the styles with ordinals 2, 3 and 5 call this. tagView stays null otherwise, and onClick
   * uses that null to choose BUTTON rather than DIRECT_ACTION_BTN for the download button.
   */
  private void initTagView(){
    if (!adItem.hasTag()) {
      return;
    }
    // The id set below is what the style-5 download button uses to anchor its bottom above the
    // tag.
    tagView = TagViewFactory.createTagView(getContext(), adItem.getTagText());
    tagView.setId(R.id.banner_tag);
    tagView.setGravity(Gravity.CENTER);
    tagView.setTextColor(Color.WHITE);
    tagView.setBackgroundResource(R.color.tag_background);
    tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
  }

  /**
   * 创建创意 view
   */
  protected void createMainImage() {
    // The view registers this banner as its load callback, so the load result reaches onValue and
    // then the listener's onLoadResult. iconView registers no callback, so only the main image
    // reports its result.
    mainImage = new QYNiceImageView(getContext());
    mainImage.setId(R.id.banner_image);
    ((QYNiceImageView) mainImage).setLoadCallback(this);
    ((QYNiceImageView) mainImage).setImageUrl(imageUrl);
    ((QYNiceImageView) mainImage).setScaleType(ImageView.ScaleType.FIT_CENTER);
  }

  /**
   * Shared by onClick and the feedback dialog callback. The listener is looked up at dispatch
   * time, so setListener may be called before or after bind.
   */
  protected void dispatchEvent(@NonNull AdEvent event) {
    if (listenerRef == null) {
      return;
    }

    AdEventListener listener = listenerRef.get();
    if (listener == null) {
      return;
    }

    listener.onAdEvent(event);
  }

  /** 点击事件分类 */
  protected ClickArea getEventType(View target) {
      return ClickArea.GRAPHIC;
  }

  /**
   * The lint suppression covers the click listeners attached here without performClick handling.
   */
  @SuppressLint("ClickableViewAccessibility")
  public void bind(AdCreative adItem, boolean isPreview, QyBannerStyle style){
    this.setId(R.id.banner_container);
    this.adItem = adItem;
    this.style = style;

    imageUrl = adItem.getImageUrl();
    templateType = adItem.getTemplateType();
    adItem.getButtonText();
    // Title and apk name are read straight from the creative's JSON with optString. A missing key
    // gives an empty string, which the style branches use to hide the title.
    title = adItem.getCreativeJson().optString("title");
    description = adItem.getDescription();
    iconUrl = adItem.getIconUrl();

    downloadUrl = adItem.getDownloadUrl();
    downloadType = adItem.getClickType();
    apkName = adItem.getCreativeJson().optString("apkName");

    this.isPreview = isPreview;

    // 如果是富媒体，将所有组件初始化理论上来讲应该是不会执行的。
    if ("html".equals(templateType)) {
      return;
    }

    // Display-only creatives get an extra empty View with default params. Further down they also
    // get no download binder and no container click listener, although the close button still gets
    // one.
    if (adItem.isDisplayOnly()) {
      spacerView = new View(getContext());
      addView(spacerView);
    }

    closeButton = new ImageView(getContext());
    closeButton.setId(R.id.banner_close);
    closeButton.setImageResource(R.drawable.banner_close_icon);
    closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    // The close listener is set even for display-only creatives, so the feedback dialog can still
    // open.
    closeButton.setOnClickListener(this);

    createMainImage();

    logoView = new ImageView(getContext());
    logoView.setId(R.id.banner_logo);
    logoView.setImageResource(R.drawable.ad_logo);
    logoView.setScaleType(ImageView.ScaleType.FIT_XY);

    // No download button is created for UNKNOWN click types. addDownloadButton returns early in
    // that case, but the branches for ordinals 1 and 4 and the default branch call downloadButton
    // directly when the type is DIRECT_DOWNLOAD, which is never UNKNOWN.
    if(!ClickType.UNKNOWN.equals(downloadType)){
      downloadButton = new DownloadButtonView(getContext());
      downloadButton.setId(R.id.banner_button);
      downloadButton.setWidth(DimensionUtils.dp2px(getContext(), 85));
      downloadButton.setHeight(DimensionUtils.dp2px(getContext(), 30));
      downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
      downloadButton.setBackgroundColor(0xFF0CC465);
      downloadButton.setButtonTextColor(Color.WHITE);

      // Only interactive creatives get a binder with the download URL and apk name, and a click
      // listener routed to onClick.
      if (!this.adItem.isDisplayOnly()) {
        DownloadBinder downloadBinder = new DownloadBinder(downloadButton, null);
        downloadBinder.setDownloadInfo(downloadUrl, apkName);
        downloadButton.setDownloadBinder(downloadBinder);
        downloadButton.setOnClickListener(this);
      }

      // Direct-download buttons keep the text DownloadButtonView sets for itself; other click
      // types show the creative's button text.
      if(!ClickType.DIRECT_DOWNLOAD.equals(downloadType)){
        downloadButton.setButtonText(this.adItem.getButtonText());
      }
    }
    // 按样式序号布局
    switch (this.style.ordinal()){
      case 1: {
        // A 0x0 size with all four sides tied to the container lets dimensionRatio size the image.
        // The title, logo and close button are then laid over the image.
        mainParams = new Constraints.LayoutParams(0, 0);
        mainParams.topToTop = R.id.banner_container;
        mainParams.leftToLeft = R.id.banner_container;
        mainParams.rightToRight = R.id.banner_container;
        mainParams.bottomToBottom = R.id.banner_container;
        mainParams.dimensionRatio = getImageRadio();
        addView(mainImage, mainParams);

        titleView = new TextView(getContext());
        titleView.setId(R.id.banner_title);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DimensionUtils.scaleTextSize(getContext(), 16f));
        titleView.getPaint().setFakeBoldText(true);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleParams = new Constraints.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        titleParams.leftToLeft = R.id.banner_image;
        titleParams.rightToRight = R.id.banner_image;
        titleParams.bottomToBottom = R.id.banner_image;

        titleParams.leftMargin = DimensionUtils.dp2px(getContext(), 12.0f);
        // The wide right margin keeps the single-line title clear of the image's lower-right
        // corner.
        titleParams.rightMargin = DimensionUtils.dp2px(getContext(), 60.0f);
        titleParams.bottomMargin = DimensionUtils.dp2px(getContext(), 7.0f);
        addView(titleView, titleParams);

        logoParams = new ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        logoParams.topToTop = R.id.banner_image;
        logoParams.leftToLeft = R.id.banner_image;
        logoParams.topMargin = DimensionUtils.dp2px(getContext(), 3.0f);
        logoParams.leftMargin = DimensionUtils.dp2px(getContext(), 5.0f);
        addView(logoView, logoParams);

        if (showClose) {
          closeParams = new Constraints.LayoutParams(DimensionUtils.dp2px(getContext(), 15.0f), DimensionUtils.dp2px(getContext(), 15.0f));
          closeParams.topToTop = R.id.banner_image;
          closeParams.rightToRight = R.id.banner_image;
          closeParams.topMargin = DimensionUtils.dp2px(getContext(), 5.0f);
          closeParams.rightMargin = DimensionUtils.dp2px(getContext(), 5.0f);
          addView(closeButton, closeParams);
        }

        // A direct-download button is added hidden and without layout params. It still exists and
        // carries its binder and state, and onClick reads that state into every click event.
        if (ClickType.DIRECT_DOWNLOAD.equals(downloadType)) {
          downloadButton.setVisibility(GONE);
          addView(downloadButton);
        }
        break;
      }
      case 2:{
        initTagView();
        // Card layout: the image spans the width with 12dp insets on top, left and right. Below
        // it, the title and description take the left 60 percent, and the download and close
        // buttons sit on the right.
        mainParams = new Constraints.LayoutParams(0, 0);
        mainParams.leftToLeft = R.id.banner_container;
        mainParams.rightToRight = R.id.banner_container;
        mainParams.topToTop = R.id.banner_container;
        mainParams.topMargin = DimensionUtils.dp2px(getContext(), 12.0f);
        mainParams.leftMargin = DimensionUtils.dp2px(getContext(), 12.0f);
        mainParams.rightMargin = DimensionUtils.dp2px(getContext(), 12.0f);
        mainParams.dimensionRatio = getImageRadio();

        addView(mainImage, mainParams);
        if (tagView != null) {
          // A 0 width with both sides tied to the image stretches the tag across the image's top
          // edge.
          Constraints.LayoutParams tagViewLayoutParams = new Constraints.LayoutParams( 0, LayoutParams.WRAP_CONTENT);
          tagViewLayoutParams.topToTop = R.id.banner_image;
          tagViewLayoutParams.rightToRight = R.id.banner_image;
          tagViewLayoutParams.leftToLeft = R.id.banner_image;
          this.addView(tagView, tagViewLayoutParams);
        }

        guideline = new Guideline(getContext());
        guideline.setId(R.id.banner_guideline);
        guidelineParams = new Constraints.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        guidelineParams.leftToLeft = R.id.banner_anchor;
        guidelineParams.rightToRight = R.id.banner_anchor;
        // A vertical guideline at 0.6 of the width. For example, with a 1000px wide layout it sits
        // at 600px, and the title and description end there.
        guidelineParams.guidePercent = 0.6f;
        guidelineParams.orientation = LayoutParams.VERTICAL;
        addView(guideline, guidelineParams);

        titleView = new TextView(getContext());
        titleView.setId(R.id.banner_title);
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DimensionUtils.scaleTextSize(getContext(), 14f));
        titleView.getPaint().setFakeBoldText(true);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // An empty title is GONE rather than INVISIBLE, so the description below moves up and
        // takes goneTopMargin in place of topMargin.
        titleView.setVisibility(StringUtils.isEmpty(title) ? GONE : VISIBLE);
        titleParams = new Constraints.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        titleParams.topToBottom = R.id.banner_image;
        titleParams.startToStart = R.id.banner_image;
        titleParams.endToStart = R.id.banner_guideline;
        titleParams.topMargin = DimensionUtils.dp2px(getContext(), 7.0f);
        addView(titleView, titleParams);

        descView = new TextView(getContext());
        descView.setId(R.id.banner_desc);
        // The description field itself is overwritten with a fixed label plus two spaces. Anything
        // that reads description later sees the prefixed text.
        description = "广告  " + description;
        descView.setText(description);
        descView.setTextColor(0xFF888888);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DimensionUtils.scaleTextSize(getContext(), 12.0f));
        descView.getPaint().setFakeBoldText(true);
        descView.setSingleLine();
        descView.setEllipsize(TextUtils.TruncateAt.END);

        descParams = new Constraints.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        descParams.startToStart = R.id.banner_image;
        descParams.topToBottom = R.id.banner_title;
        descParams.bottomToBottom = R.id.banner_container;
        descParams.rightToLeft = R.id.banner_guideline;
        // 7dp applies only when the title above is GONE. Otherwise the normal 2dp top margin is
        // used.
        descParams.goneTopMargin = DimensionUtils.dp2px(getContext(), 7.0f);
        descParams.topMargin = DimensionUtils.dp2px(getContext(), 2.0f);
        descParams.bottomMargin = DimensionUtils.dp2px(getContext(), 7.0f);
        addView(descView, descParams);

        if (showClose) {
          closeParams = new Constraints.LayoutParams(DimensionUtils.dp2px(getContext(), 15.0f), DimensionUtils.dp2px(getContext(), 15.0f));
          closeParams.topToBottom = R.id.banner_image;
          closeParams.bottomToBottom = R.id.banner_container;
          closeParams.rightToRight = R.id.banner_container;
          closeParams.rightMargin = DimensionUtils.dp2px(getContext(), 10f);
          addView(closeButton, closeParams);
        }

        // Width 0 with only a right anchor. The button is placed left of the close button when
        // that button is shown, otherwise against the container's right edge.
        downloadParams = new Constraints.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        downloadParams.topToBottom = R.id.banner_image;
        downloadParams.bottomToBottom = R.id.banner_container;
        if (showClose) {
          downloadParams.rightToLeft = R.id.banner_close;
        } else {
          downloadParams.rightToRight = R.id.banner_container;
        }
        downloadParams.rightMargin = DimensionUtils.dp2px(getContext(), 10);

        // Must come after downloadParams is filled, because addDownloadButton adds the button with
        // whatever those params hold.
        addDownloadButton();
        break;
      }
      case 3:{
        initTagView();

        // Header row layout: a round icon and the title sit above the image, and an ad label, the
        // description, the download button and the close button sit below it.
        iconView = new QYNiceImageView(getContext());
        iconView.setId(R.id.banner_icon);
        iconView.setImageUrl(iconUrl);
        iconView.setCircle(true);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // An empty icon URL hides the icon. The title's goneLeftMargin then puts the title 12dp
        // from the container edge in place of 8dp past the icon.
        iconView.setVisibility(StringUtils.isEmpty(iconUrl) ? GONE : VISIBLE);
        int px = DimensionUtils.dp2px(getContext(), 36);
        iconParams = new Constraints.LayoutParams(px, px);
        iconParams.topToTop = R.id.banner_container;
        iconParams.bottomToTop = R.id.banner_image;
        iconParams.leftToLeft = R.id.banner_container;
        iconParams.leftMargin = DimensionUtils.dp2px(getContext(), 12);
        iconParams.topMargin = DimensionUtils.dp2px(getContext(), 10);
        iconParams.bottomMargin = DimensionUtils.dp2px(getContext(), 10);
        addView(iconView, iconParams);

        titleView = new TextView(getContext());
        titleView.setId(R.id.banner_title);
        titleView.setText(this.title);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DimensionUtils.scaleTextSize(getContext(), 14f));
        titleView.getPaint().setFakeBoldText(true);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setVisibility(StringUtils.isEmpty(title) ? GONE : VISIBLE);
        titleParams = new Constraints.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        titleParams.topToTop = R.id.banner_container;
        titleParams.bottomToTop = R.id.banner_image;
        titleParams.startToEnd = R.id.banner_icon;
        titleParams.endToEnd = R.id.banner_container;
        titleParams.leftMargin = DimensionUtils.dp2px(getContext(), 8f);
        titleParams.rightMargin = DimensionUtils.dp2px(getContext(), 74);
        titleParams.goneLeftMargin = DimensionUtils.dp2px(getContext(), 12f); // icon 隐藏时
        addView(titleView, titleParams);

        mainParams = new Constraints.LayoutParams(0, 0);
        mainParams.dimensionRatio = getImageRadio();
        mainParams.leftToLeft = R.id.banner_container;
        mainParams.rightToRight = R.id.banner_container;
        mainParams.topToTop = R.id.banner_container;
        // The image drops 56dp to leave room for the header row, unless both the icon and the
        // title are GONE. For example, with an empty iconUrl and an empty title the margin is 0
        // and the image starts at the top.
        mainParams.topMargin = DimensionUtils.dp2px(getContext(), (iconView.getVisibility() == GONE && titleView.getVisibility() == GONE) ? 0 : 56f);
        addView(mainImage, mainParams);

        if (tagView != null) {
          Constraints.LayoutParams tagViewLayoutParams = new Constraints.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
          tagViewLayoutParams.topToTop = R.id.banner_image;
          tagViewLayoutParams.rightToRight = R.id.banner_image;
          tagViewLayoutParams.leftToLeft = R.id.banner_image;
          this.addView(tagView, tagViewLayoutParams);
        }

        TextView adLabel = new TextView(getContext());
        adLabel.setText("广告");
        adLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, DimensionUtils.scaleTextSize(getContext(), 12f));
        adLabel.setId(R.id.banner_ad_label);
        adLabel.setTextColor(0xFF6D7380);
        adLabel.getPaint().setFakeBoldText(true);
        Constraints.LayoutParams adLabelParams = new Constraints.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        adLabelParams.topToBottom = R.id.banner_image;
        adLabelParams.bottomToBottom =  R.id.banner_container;
        adLabelParams.leftToLeft =  R.id.banner_container;
        adLabelParams.leftMargin = DimensionUtils.dp2px(getContext(), 12);
        addView(adLabel, adLabelParams);

        descView = new TextView(getContext());
        descView.setId(R.id.banner_desc);
        descView.setText(description);
        descView.setTextColor(0xFF6D7380);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DimensionUtils.scaleTextSize(getContext(), 12f));
        descView.getPaint().setFakeBoldText(true);
        descView.setSingleLine();
        descView.setEllipsize(TextUtils.TruncateAt.END);
        descView.setVisibility(StringUtils.isEmpty(description) ? GONE : VISIBLE);
        descParams = new Constraints.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        // The description fills the space between the ad label and the download button, so it is
        // placed using the button's id.
        descParams.leftToRight = R.id.banner_ad_label;
        descParams.rightToLeft = R.id.banner_button;
        descParams.topToBottom = R.id.banner_image;
        descParams.bottomToBottom = R.id.banner_container;
        descParams.leftMargin = DimensionUtils.dp2px(getContext(), 9);
        descParams.goneLeftMargin = DimensionUtils.dp2px(getContext(), 12f);
        addView(descView, descParams);

        if (showClose) {
          closeParams = new Constraints.LayoutParams(DimensionUtils.dp2px(getContext(), 15.0f), DimensionUtils.dp2px(getContext(), 15.0f));
          closeParams.topToBottom = R.id.banner_image;
          closeParams.bottomToBottom = R.id.banner_container;
          closeParams.rightToRight = R.id.banner_container;
          closeParams.rightMargin = DimensionUtils.dp2px(getContext(), 10);
          addView(closeButton, closeParams);
        }

        // Here the button wraps its content, unlike the zero-width button of the card layout.
        downloadParams = new Constraints.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        downloadParams.topToBottom = R.id.banner_image;
        downloadParams.bottomToBottom = R.id.banner_container;
        if (showClose) {
          downloadParams.rightToLeft = R.id.banner_close;
        } else {
          downloadParams.rightToRight = R.id.banner_container;
        }
        downloadParams.topMargin = DimensionUtils.dp2px(getContext(), 8);
        downloadParams.bottomMargin = DimensionUtils.dp2px(getContext(), 8);
        downloadParams.rightMargin = DimensionUtils.dp2px(getContext(), 10);
        addDownloadButton();
        break;
      }

      case 4: {
        // The "banner_pic" render type uses the full-image layout of the default branch. Any other
        // render type builds a compact row: a 100x50dp image at the left, a 70x36dp button at the
        // right, and a two-line title between them.
        if (TextUtils.equals("banner_pic", this.adItem.getRenderType())) {
          mainParams = new Constraints.LayoutParams(0, 0);
          mainParams.topToTop = R.id.banner_container;
          mainParams.leftToLeft = R.id.banner_container;
          mainParams.rightToRight = R.id.banner_container;
          mainParams.bottomToBottom = R.id.banner_container;
          mainParams.dimensionRatio = getImageRadio();
          addView(mainImage, mainParams);

          logoParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
          logoParams.leftToLeft = R.id.banner_image;
          logoParams.topToTop = R.id.banner_image;
          logoParams.topMargin = DimensionUtils.dp2px(getContext(), 5.0f);
          logoParams.leftMargin = DimensionUtils.dp2px(getContext(), 5.0f);
          addView(logoView, logoParams);

          if (showClose) {
            closeParams = new Constraints.LayoutParams(DimensionUtils.dp2px(getContext(), 15.0f), DimensionUtils.dp2px(getContext(), 15.0f));
            closeParams.topToTop = R.id.banner_image;
            closeParams.rightToRight = R.id.banner_image;
            closeParams.rightMargin = DimensionUtils.dp2px(getContext(), 5.0f);
            closeParams.topMargin = DimensionUtils.dp2px(getContext(), 5.0f);
            addView(closeButton, closeParams);
          }

          if (ClickType.DIRECT_DOWNLOAD.equals(downloadType)) {
            downloadButton.setVisibility(GONE);
            addView(downloadButton);
          }
        } else {
          int margin = DimensionUtils.dp2px(getContext(), 5.0f);

          titleView = new TextView(getContext());
          titleView.setId(R.id.banner_title);
          titleView.setText(title);
          titleView.setTextColor(Color.BLACK);
          titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DimensionUtils.scaleTextSize(getContext(), 14f));
          titleView.getPaint().setFakeBoldText(true);
          titleView.setEllipsize(TextUtils.TruncateAt.END);
          titleView.setLines(2);
          // An empty title is INVISIBLE, not GONE. It keeps its space, so the button stays placed
          // after it.
          titleView.setVisibility(TextUtils.isEmpty(title) ? INVISIBLE : VISIBLE);

          mainParams = new Constraints.LayoutParams(DimensionUtils.dp2px(getContext(), 100), DimensionUtils.dp2px(getContext(), 50));
          mainParams.bottomToBottom = R.id.banner_container;
          mainParams.topToTop = R.id.banner_container;
          mainParams.startToStart = R.id.banner_container;
          mainParams.leftMargin = margin;
          mainParams.bottomMargin = margin;
          mainParams.topMargin = margin;
          addView(mainImage, mainParams);

          downloadParams = new Constraints.LayoutParams(DimensionUtils.dp2px(getContext(), 70), DimensionUtils.dp2px(getContext(), 36));
          downloadParams.topToTop = R.id.banner_container;
          downloadParams.bottomToBottom = R.id.banner_container;
          downloadParams.endToEnd = R.id.banner_container;
          // The button and the title are each constrained to the other's id. ConstraintLayout
          // resolves ids when it lays out, so the title can be added after the button.
          downloadParams.startToEnd = R.id.banner_title;
          downloadParams.topMargin = margin;
          downloadParams.bottomMargin = margin;
          downloadParams.leftMargin = margin;
          downloadParams.rightMargin = DimensionUtils.dp2px(getContext(), 18f);
          addDownloadButton();

          titleParams = new Constraints.LayoutParams(0, LayoutParams.WRAP_CONTENT);
          titleParams.topToTop = R.id.banner_container;
          titleParams.bottomToBottom = R.id.banner_container;
          titleParams.startToEnd = R.id.banner_image;
          titleParams.endToStart = R.id.banner_button;
          titleParams.rightMargin = margin;
          titleParams.leftMargin = margin;
          titleParams.topMargin = margin;
          titleParams.bottomMargin = margin;
          addView(titleView, titleParams);

          logoParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
          // In the compact row the logo has no margins and sits in the bottom-left corner over the
          // image.
          logoParams.startToStart = R.id.banner_container;
          logoParams.bottomToBottom = R.id.banner_container;
          addView(logoView, logoParams);

          if (showClose) {
            closeParams = new Constraints.LayoutParams(DimensionUtils.dp2px(getContext(), 15.0f), DimensionUtils.dp2px(getContext(), 15.0f));
            closeParams.topToTop = R.id.banner_container;
            closeParams.rightToRight = R.id.banner_container;
            closeParams.rightMargin = margin;
            closeParams.topMargin = margin;
            addView(closeButton, closeParams);
          }
        }
        break;
      }
      case 5: {
        initTagView();
        // Vertical packed chain: image, title, source label, button and optional tag, with
        // verticalBias 0 pinning the group to the top. The image is rounded with an 8dp corner.
        mainParams = new ConstraintLayout.LayoutParams(0, 0);
        mainParams.topToTop = R.id.banner_container;
        mainParams.leftToLeft = R.id.banner_container;
        mainParams.rightToRight = R.id.banner_container;
        mainParams.bottomToTop = R.id.banner_title;
        mainParams.verticalChainStyle = LayoutParams.CHAIN_PACKED;
        mainParams.verticalBias = 0f;
        mainParams.dimensionRatio = getImageRadio();
        DimensionUtils.setRoundCorner(mainImage, 8.0f);
        addView(mainImage, mainParams);

        titleView = new TextView(getContext());
        titleView.setId(R.id.banner_title);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DimensionUtils.scaleTextSize(getContext(), 16f));
        titleView.getPaint().setFakeBoldText(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setMaxLines(2);
        titleView.setVisibility(TextUtils.isEmpty(title) ? INVISIBLE : VISIBLE);
        titleParams = new Constraints.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        titleParams.topToBottom = R.id.banner_image;
        titleParams.bottomToTop = R.id.banner_ad_label;
        titleParams.rightToRight = R.id.banner_image;
        titleParams.leftToLeft = R.id.banner_image;
        titleParams.topMargin = DimensionUtils.dp2px(getContext(), 8.0f);
        addView(titleView, titleParams);

        TextView sourceLabel = new TextView(getContext());
        // The label text is the creative's ad source followed by a fixed suffix.
        sourceLabel.setText(this.adItem.getAdSource() + "广告");
        sourceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, DimensionUtils.scaleTextSize(getContext(), 14f));
        sourceLabel.setId(R.id.banner_ad_label);
        sourceLabel.setTextColor(0xAAFFFFFF);
        sourceLabel.getPaint().setFakeBoldText(true);
        Constraints.LayoutParams sourceLabelParams = new Constraints.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        sourceLabelParams.topToBottom = R.id.banner_title;
        sourceLabelParams.bottomToTop = R.id.banner_button;
        sourceLabelParams.leftToLeft = R.id.banner_image;
        sourceLabelParams.rightToRight = R.id.banner_image;
        sourceLabelParams.topMargin = DimensionUtils.dp2px(getContext(), 2.0f);
        addView(sourceLabel, sourceLabelParams);

        // The button and tag are added only for known click types. With UNKNOWN the chain ends at
        // the source label, whose bottom still points at banner_button.
        if (!ClickType.UNKNOWN.equals(downloadType)) {
          if (tagView != null) {
            Constraints.LayoutParams tagViewLayoutParams = new Constraints.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            tagViewLayoutParams.topToBottom = R.id.banner_button;
            tagViewLayoutParams.rightToRight = R.id.banner_image;
            tagViewLayoutParams.leftToLeft = R.id.banner_image;
            tagViewLayoutParams.bottomToBottom = R.id.banner_container;
            // These two margins are raw pixel values, not passed through dp2px as the other
            // margins are.
            tagViewLayoutParams.topMargin = 8;
            tagViewLayoutParams.bottomMargin = 8;
            this.addView(tagView, tagViewLayoutParams);
          }

          downloadParams = new Constraints.LayoutParams(DimensionUtils.dp2px(getContext(), 198f), DimensionUtils.dp2px(getContext(), 49f));
          downloadParams.topToBottom = R.id.banner_ad_label;
          // When the creative has a tag, the button's bottom is constrained to the top of
          // banner_tag, the id that the tag view carries, so the tag sits below the button.
          if (this.adItem.hasTag()) {
            downloadParams.bottomToTop = R.id.banner_tag;
          } else {
            downloadParams.bottomToBottom = R.id.banner_container;
          }
          downloadParams.endToEnd = R.id.banner_image;
          downloadParams.startToStart = R.id.banner_image;
          downloadParams.topMargin = DimensionUtils.dp2px(getContext(), 30f);
          if (downloadButton != null) {
            // Half the 49dp height gives pill-shaped ends. For example, at density 2.0 the height
            // is 98px and the radius is 49px. Integer division rounds down odd heights.
            downloadButton.setCornerRadius(DimensionUtils.dp2px(getContext(), 49f) / 2);
            downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            addView(downloadButton, downloadParams);
          }
        }
        break;
      }
      default:{
        // Full-image layout: the image fills the container at the style's ratio, with the logo at
        // the top-left and the close button at the top-right over it.
        mainParams = new ConstraintLayout.LayoutParams(0, 0);
        mainParams.topToTop = R.id.banner_container;
        mainParams.leftToLeft = R.id.banner_container;
        mainParams.rightToRight = R.id.banner_container;
        mainParams.bottomToBottom = R.id.banner_container;
        mainParams.dimensionRatio = getImageRadio();
        addView(mainImage, mainParams);

        logoParams = new ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        logoParams.topToTop = R.id.banner_image;
        logoParams.leftToLeft = R.id.banner_image;
        logoParams.topMargin = DimensionUtils.dp2px(getContext(), 5.0f);
        logoParams.leftMargin = DimensionUtils.dp2px(getContext(), 5.0f);
        addView(logoView, logoParams);

        if (showClose) {
          closeParams = new Constraints.LayoutParams(DimensionUtils.dp2px(getContext(), 15.0f), DimensionUtils.dp2px(getContext(), 15.0f));
          closeParams.topToTop = R.id.banner_image;
          closeParams.rightToRight = R.id.banner_image;
          closeParams.topMargin = DimensionUtils.dp2px(getContext(), 5.0f);
          closeParams.rightMargin = DimensionUtils.dp2px(getContext(), 5.0f);
          addView(closeButton, closeParams);
        }

        if (ClickType.DIRECT_DOWNLOAD.equals(downloadType)) {
          downloadButton.setVisibility(GONE);
          addView(downloadButton);
        }
        break;
      } 
    }

    // 设置点击事件
    if (!this.adItem.isDisplayOnly()) {
      this.setOnClickListener(this);
    }
  }


  /**
   * 设置事件监听器
   */
  public void setListener(@NonNull AdEventListener listener) {
    // Replaces any earlier listener. Events already dispatched are not replayed.
    listenerRef = new WeakReference<>(listener);
  }

  @Override
  public void onValue(Integer integer) {
    if (listenerRef == null) {
      return;
    }

    AdEventListener listener = listenerRef.get();
    if (listener == null) {
      return;
    }

    listener.onLoadResult(integer);
  }

  /**
   * BannerAd 设置是否显示关闭按钮
   */
  public void setShowClose(boolean showClose) {
    this.showClose = showClose;
  }

  /**
   * Returns the ratio string used as dimensionRatio in every layout except the compact row of
   * ordinal 4. It is protected so subclasses can supply their own.
   */
  protected String getImageRadio() {
    return style.getImageRadio();
  }

  @Override
  public void onClick(View target) {
    // Close taps dispatch nothing right away. Only when the user picks an option in the feedback
    // dialog is a NEGATIVE click sent, without coordinates or view info. The chosen index and
    // label are not passed on.
    if (target == closeButton) {
      // 点击关闭按钮
      new FeedbackDialog(getContext()).setOnSelectListener(new FeedbackDialog.OnSelectListener() {
        @Override
        public void onSelect(int index, String label) {
          AdEvent event = new AdEvent.ClickEventBuilder()
            .setClickArea(ClickArea.NEGATIVE)
            .build();
          dispatchEvent(event);
        }
      }).show(closeButton);
    } else {
      // 点击其他区域
      ClickArea eventArea;

      if (target == downloadButton) {
        // DIRECT_ACTION_BTN is used only when a tag view exists, which takes a tagged creative
        // under ordinal 2, 3 or 5; otherwise a button tap counts as BUTTON.
        eventArea = tagView == null ? ClickArea.BUTTON : ClickArea.DIRECT_ACTION_BTN;
      } else {
        eventArea = getEventType(target);
      }

      // The event carries the view, a formatted description of it and the press coordinates
      // recorded in dispatchTouchEvent.
      AdEvent event = new AdEvent.ClickEventBuilder()
          .setClickArea(eventArea)
          .setView(target)
          .setViewInfo(StringFormatter.formatView(target))
          .setRawPosition(rawDownX, rawDownY)
          .setTouchPosition(downX, downY, touchX, touchY)
          .build();
      // Download state and progress are attached whenever a button exists, including the hidden
      // direct-download button and clicks on the container rather than the button.
      if(downloadButton != null){
        event.setDownloadState(downloadButton.getState());
        event.setDownloadProgress(downloadButton.getProgress());
      }
      dispatchEvent(event);
    }
  }

  /**
   * Removes the children but keeps the field references and layout params, so those fields still
   * point at views no longer in the layout.
   */
  protected void clearViews() {
    removeAllViews();
  }

  /**
   * 隐藏logo
   */
  public void hideLogo() {
    // Has no effect for html templates, since bind returns before the logo exists.
    if (logoView != null) {
      logoView.setVisibility(GONE);
    }
  }

  /**
   * 隐藏 QYBANNER_TITLEIN 样式下的 title
   */
  protected void hideTitleInStyle() {
    // Only a banner whose style is QYBANNER_TITLEIN has its title hidden. Other styles keep their
    // titles.
    if (titleView != null && style == QyBannerStyle.QYBANNER_TITLEIN) {
      titleView.setVisibility(GONE);
    }
  }

  /**
   * 添加下载按钮
   */
  private void addDownloadButton() {
    // Skips UNKNOWN click types, and guards against a null button, since the style branches call
    // this without checking.
    if (ClickType.UNKNOWN.equals(downloadType)) {
      return;
    }
    if (downloadButton != null) {
      addView(downloadButton, downloadParams);
    }
  }

}
