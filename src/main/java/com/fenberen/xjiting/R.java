package com.fenberen.xjiting;

public final class R {
	public static final class styleable {
		public static final int[] AbsListView = { 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976,
				2130771977, 2130771978, 2130771979, 2130771980, 2130771981 };
		public static final int AbsListView_cacheColorHint = 6;
		public static final int AbsListView_choiceMode = 9;
		public static final int AbsListView_drawSelectorOnTop = 1;
		public static final int AbsListView_fastScrollAlwaysVisible = 10;
		public static final int AbsListView_fastScrollEnabled = 7;
		public static final int AbsListView_listSelector = 0;
		public static final int AbsListView_scrollingCache = 3;
		public static final int AbsListView_smoothScrollbar = 8;
		public static final int AbsListView_stackFromBottom = 2;
		public static final int AbsListView_textFilterEnabled = 4;
		public static final int AbsListView_transcriptMode = 5;
		public static final int[] CircleFlowIndicator = { 2130771982, 2130771983, 2130771984, 2130771985, 2130771986,
				2130771987, 2130771988, 2130771989, 2130771990 };
		public static final int CircleFlowIndicator_activeColor = 0;
		public static final int CircleFlowIndicator_activeRadius = 8;
		public static final int CircleFlowIndicator_activeType = 6;
		public static final int CircleFlowIndicator_circleSeparation = 7;
		public static final int CircleFlowIndicator_fadeOut = 4;
		public static final int CircleFlowIndicator_inactiveColor = 1;
		public static final int CircleFlowIndicator_inactiveType = 5;
		public static final int CircleFlowIndicator_vf_centered = 3;
		public static final int CircleFlowIndicator_vf_radius = 2;
		public static final int[] CircleProgressBar = { 2130771991, 2130771992, 2130771993, 2130771994, 2130771995 };
		public static final int CircleProgressBar_Inside_Interval = 4;
		public static final int CircleProgressBar_Paint_Color = 3;
		public static final int CircleProgressBar_Paint_Width = 2;
		public static final int CircleProgressBar_fill = 1;
		public static final int CircleProgressBar_max = 0;
		public static final int[] CustomTheme = { 2130771996 };
		public static final int CustomTheme_gifViewStyle = 0;
		public static final int[] GenericDraweeView = { 2130771997, 2130771998, 2130771999, 2130772000, 2130772001,
				2130772002, 2130772003, 2130772004, 2130772005, 2130772006, 2130772007, 2130772008, 2130772009,
				2130772010, 2130772011, 2130772012, 2130772013, 2130772014, 2130772015, 2130772016, 2130772017,
				2130772018, 2130772019, 2130772020 };
		public static final int GenericDraweeView_actualImageScaleType = 11;
		public static final int GenericDraweeView_backgroundImage = 12;
		public static final int GenericDraweeView_fadeDuration = 0;
		public static final int GenericDraweeView_failureImage = 6;
		public static final int GenericDraweeView_failureImageScaleType = 7;
		public static final int GenericDraweeView_overlayImage = 13;
		public static final int GenericDraweeView_placeholderImage = 2;
		public static final int GenericDraweeView_placeholderImageScaleType = 3;
		public static final int GenericDraweeView_pressedStateOverlayImage = 14;
		public static final int GenericDraweeView_progressBarAutoRotateInterval = 10;
		public static final int GenericDraweeView_progressBarImage = 8;
		public static final int GenericDraweeView_progressBarImageScaleType = 9;
		public static final int GenericDraweeView_retryImage = 4;
		public static final int GenericDraweeView_retryImageScaleType = 5;
		public static final int GenericDraweeView_roundAsCircle = 15;
		public static final int GenericDraweeView_roundBottomLeft = 20;
		public static final int GenericDraweeView_roundBottomRight = 19;
		public static final int GenericDraweeView_roundTopLeft = 17;
		public static final int GenericDraweeView_roundTopRight = 18;
		public static final int GenericDraweeView_roundWithOverlayColor = 21;
		public static final int GenericDraweeView_roundedCornerRadius = 16;
		public static final int GenericDraweeView_roundingBorderColor = 23;
		public static final int GenericDraweeView_roundingBorderWidth = 22;
		public static final int GenericDraweeView_viewAspectRatio = 1;
		public static final int[] GifView = { 2130772021, 2130772022 };
		public static final int GifView_gif = 0;
		public static final int GifView_paused = 1;
		public static final int[] ListView = { 2130772023, 2130772024, 2130772025, 2130772026, 2130772027 };
		public static final int ListView_dividerHeight = 0;
		public static final int ListView_footerDividersEnabled = 2;
		public static final int ListView_headerDividersEnabled = 1;
		public static final int ListView_overScrollFooter = 4;
		public static final int ListView_overScrollHeader = 3;
		public static final int[] NumberCircleProgressBar = { 2130772028, 2130772029, 2130772030, 2130772031, 2130772032,
				2130772033, 2130772034, 2130772035, 2130772036 };
		public static final int NumberCircleProgressBar_progress = 0;
		public static final int NumberCircleProgressBar_progress_circle_radius = 6;
		public static final int NumberCircleProgressBar_progress_fill_mode = 8;
		public static final int NumberCircleProgressBar_progress_max = 1;
		public static final int NumberCircleProgressBar_progress_reached_color = 3;
		public static final int NumberCircleProgressBar_progress_text_color = 5;
		public static final int NumberCircleProgressBar_progress_text_size = 4;
		public static final int NumberCircleProgressBar_progress_text_visibility = 7;
		public static final int NumberCircleProgressBar_progress_unreached_color = 2;
		public static final int[] PagerSlidingTabStrip = { 2130772037, 2130772038, 2130772039, 2130772040, 2130772041,
				2130772042, 2130772043, 2130772044, 2130772045, 2130772046, 2130772047 };
		public static final int PagerSlidingTabStrip_pstsDividerColor = 2;
		public static final int PagerSlidingTabStrip_pstsDividerPadding = 5;
		public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;
		public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
		public static final int PagerSlidingTabStrip_pstsScrollOffset = 7;
		public static final int PagerSlidingTabStrip_pstsShouldExpand = 9;
		public static final int PagerSlidingTabStrip_pstsTabBackground = 8;
		public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 6;
		public static final int PagerSlidingTabStrip_pstsTextAllCaps = 10;
		public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;
		public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 4;
		public static final int[] PinterestLikeAdapterView = { 2130772048, 2130772049, 2130772050, 2130772051 };
		public static final int PinterestLikeAdapterView_plaColumnNumber = 0;
		public static final int PinterestLikeAdapterView_plaColumnPaddingLeft = 2;
		public static final int PinterestLikeAdapterView_plaColumnPaddingRight = 3;
		public static final int PinterestLikeAdapterView_plaLandscapeColumnNumber = 1;
		public static final int[] RoundProgressBar = { 2130772052, 2130772053, 2130772054, 2130772055, 2130772056,
				2130772057, 2130772058, 2130772059 };
		public static final int RoundProgressBar_roundColor = 0;
		public static final int RoundProgressBar_roundProgressColor = 1;
		public static final int RoundProgressBar_roundWidth = 2;
		public static final int RoundProgressBar_roundmax = 5;
		public static final int RoundProgressBar_roundstyle = 7;
		public static final int RoundProgressBar_roundtextColor = 3;
		public static final int RoundProgressBar_roundtextIsDisplayable = 6;
		public static final int RoundProgressBar_roundtextSize = 4;
		public static final int[] SlidingMenu = { 2130772060, 2130772061, 2130772062, 2130772063, 2130772064, 2130772065,
				2130772066, 2130772067, 2130772068, 2130772069, 2130772070, 2130772071, 2130772072, 2130772073 };
		public static final int SlidingMenu_behindOffset = 3;
		public static final int SlidingMenu_behindScrollScale = 5;
		public static final int SlidingMenu_behindWidth = 4;
		public static final int SlidingMenu_fadeDegree = 11;
		public static final int SlidingMenu_fadeEnabled = 10;
		public static final int SlidingMenu_mode = 0;
		public static final int SlidingMenu_selectorDrawable = 13;
		public static final int SlidingMenu_selectorEnabled = 12;
		public static final int SlidingMenu_shadowDrawable = 8;
		public static final int SlidingMenu_shadowWidth = 9;
		public static final int SlidingMenu_touchModeAbove = 6;
		public static final int SlidingMenu_touchModeBehind = 7;
		public static final int SlidingMenu_viewAbove = 1;
		public static final int SlidingMenu_viewBehind = 2;
		public static final int[] TagFlowLayout = { 2130772074, 2130772075 };
		public static final int TagFlowLayout_max_select = 1;
		public static final int TagFlowLayout_multi_suppout = 0;
		public static final int[] TagGroup = { 2130772076, 2130772077, 2130772078, 2130772079, 2130772080, 2130772081,
				2130772082, 2130772083, 2130772084, 2130772085, 2130772086, 2130772087, 2130772088, 2130772089 };
		public static final int TagGroup_backgroundColor = 4;
		public static final int TagGroup_borderStrokeWidth = 6;
		public static final int TagGroup_brightColor = 2;
		public static final int TagGroup_dimColor = 3;
		public static final int TagGroup_horizontalPadding = 10;
		public static final int TagGroup_horizontalSpacing = 8;
		public static final int TagGroup_inputTagHint = 1;
		public static final int TagGroup_isAppendMode = 0;
		public static final int TagGroup_pressedBackgroundColor = 5;
		public static final int TagGroup_radiuCornerValue = 12;
		public static final int TagGroup_tagGroupStyle = 13;
		public static final int TagGroup_textTagSize = 7;
		public static final int TagGroup_verticalPadding = 11;
		public static final int TagGroup_verticalSpacing = 9;
		public static final int[] Themes = { 2130772090 };
		public static final int Themes_numberProgressBarStyle = 0;
		public static final int[] View = { 2130772091, 2130772092, 2130772093, 2130772094, 2130772095, 2130772096,
				2130772097, 2130772098, 2130772099, 2130772100, 2130772101, 2130772102, 2130772103, 2130772104,
				2130772105, 2130772106, 2130772107, 2130772108, 2130772109, 2130772110, 2130772111, 2130772112,
				2130772113, 2130772114, 2130772115, 2130772116, 2130772117, 2130772118, 2130772119, 2130772120,
				2130772121, 2130772122, 2130772123, 2130772124, 2130772125, 2130772126, 2130772127, 2130772128,
				2130772129, 2130772130, 2130772131, 2130772132, 2130772133, 2130772134, 2130772135, 2130772136,
				2130772137, 2130772138, 2130772139, 2130772140, 2130772141, 2130772142, 2130772143, 2130772144,
				2130772145, 2130772146, 2130772147, 2130772148, 2130772149, 2130772150, 2130772151, 2130772152,
				2130772153, 2130772154, 2130772155, 2130772156, 2130772157 };
		public static final int View_accessibilityFocusable = 66;
		public static final int View_alpha = 50;
		public static final int View_clickable = 36;
		public static final int View_contentDescription = 47;
		public static final int View_drawingCacheQuality = 40;
		public static final int View_duplicateParentState = 42;
		public static final int View_fadeScrollbars = 18;
		public static final int View_fadingEdge = 28;
		public static final int View_fadingEdgeLength = 30;
		public static final int View_filterTouchesWhenObscured = 39;
		public static final int View_fitsSystemWindows = 14;
		public static final int View_focusable = 11;
		public static final int View_focusableInTouchMode = 12;
		public static final int View_hapticFeedbackEnabled = 46;
		public static final int View_id = 0;
		public static final int View_importantForAccessibility = 65;
		public static final int View_isScrollContainer = 17;
		public static final int View_keepScreenOn = 41;
		public static final int View_layerType = 61;
		public static final int View_layoutDirection = 62;
		public static final int View_longClickable = 37;
		public static final int View_minHeight = 43;
		public static final int View_minWidth = 44;
		public static final int View_nextFocusDown = 34;
		public static final int View_nextFocusForward = 35;
		public static final int View_nextFocusLeft = 31;
		public static final int View_nextFocusRight = 32;
		public static final int View_nextFocusUp = 33;
		public static final int View_onClick = 48;
		public static final int View_overScrollMode = 49;
		public static final int View_padding = 4;
		public static final int View_paddingBottom = 8;
		public static final int View_paddingEnd = 10;
		public static final int View_paddingLeft = 5;
		public static final int View_paddingRight = 7;
		public static final int View_paddingStart = 9;
		public static final int View_paddingTop = 6;
		public static final int View_requiresFadingEdge = 29;
		public static final int View_rotation = 55;
		public static final int View_rotationX = 56;
		public static final int View_rotationY = 57;
		public static final int View_saveEnabled = 38;
		public static final int View_scaleX = 58;
		public static final int View_scaleY = 59;
		public static final int View_scrollX = 2;
		public static final int View_scrollY = 3;
		public static final int View_scrollbarAlwaysDrawHorizontalTrack = 26;
		public static final int View_scrollbarAlwaysDrawVerticalTrack = 27;
		public static final int View_scrollbarDefaultDelayBeforeFade = 20;
		public static final int View_scrollbarFadeDuration = 19;
		public static final int View_scrollbarSize = 21;
		public static final int View_scrollbarStyle = 16;
		public static final int View_scrollbarThumbHorizontal = 22;
		public static final int View_scrollbarThumbVertical = 23;
		public static final int View_scrollbarTrackHorizontal = 24;
		public static final int View_scrollbarTrackVertical = 25;
		public static final int View_scrollbars = 15;
		public static final int View_soundEffectsEnabled = 45;
		public static final int View_tag = 1;
		public static final int View_textAlignment = 64;
		public static final int View_textDirection = 63;
		public static final int View_transformPivotX = 53;
		public static final int View_transformPivotY = 54;
		public static final int View_translationX = 51;
		public static final int View_translationY = 52;
		public static final int View_verticalScrollbarPosition = 60;
		public static final int View_visibility = 13;
		public static final int[] ViewFlow = { 2130772158 };
		public static final int ViewFlow_sidebuffer = 0;
		public static final int[] ViewGroup = { 2130772159, 2130772160, 2130772161, 2130772162, 2130772163, 2130772164,
				2130772165, 2130772166, 2130772167, 2130772168 };
		public static final int ViewGroup_addStatesFromChildren = 7;
		public static final int ViewGroup_alwaysDrawnWithCache = 6;
		public static final int ViewGroup_animateLayoutChanges = 0;
		public static final int ViewGroup_animationCache = 4;
		public static final int ViewGroup_clipChildren = 1;
		public static final int ViewGroup_clipToPadding = 2;
		public static final int ViewGroup_descendantFocusability = 8;
		public static final int ViewGroup_layoutAnimation = 3;
		public static final int ViewGroup_persistentDrawingCache = 5;
		public static final int ViewGroup_splitMotionEvents = 9;
		public static final int[] diy_lyricView = { 2130772169, 2130772170, 2130772171, 2130772172, 2130772173,
				2130772174 };
		public static final int diy_lyricView_diy_alig = 4;
		public static final int diy_lyricView_diy_highlightColor = 0;
		public static final int diy_lyricView_diy_lineOffset = 2;
		public static final int diy_lyricView_diy_lrcColor = 1;
		public static final int diy_lyricView_diy_lrcCurrentTextSize = 3;
		public static final int diy_lyricView_diy_style = 5;
		public static final int[] hintImage = { 2130772175, 2130772176 };
		public static final int hintImage_hintImg = 0;
		public static final int hintImage_hintText = 1;
		public static final int[] iconTextView = { 2130772177, 2130772178, 2130772179, 2130772180, 2130772181,
				2130772182, 2130772183, 2130772184 };
		public static final int iconTextView_iconBottom = 3;
		public static final int iconTextView_iconLeft = 0;
		public static final int iconTextView_iconPadding = 4;
		public static final int iconTextView_iconRight = 1;
		public static final int iconTextView_iconTop = 2;
		public static final int iconTextView_text = 5;
		public static final int iconTextView_textColor = 6;
		public static final int iconTextView_textSize = 7;
		public static final int[] iconView = { 2130772185, 2130772186, 2130772187, 2130772188, 2130772189, 2130772190,
				2130772191 };
		public static final int iconView_icon = 0;
		public static final int iconView_iconChecked = 4;
		public static final int iconView_iconCheckedColor = 3;
		public static final int iconView_iconColor = 2;
		public static final int iconView_iconGravity = 5;
		public static final int iconView_iconScaleType = 6;
		public static final int iconView_iconSize = 1;
		public static final int[] lyricView = { 2130772192, 2130772193, 2130772194, 2130772195, 2130772196, 2130772197 };
		public static final int lyricView_alig = 4;
		public static final int lyricView_highlightColor = 0;
		public static final int lyricView_lineOffset = 2;
		public static final int lyricView_lrcColor = 1;
		public static final int lyricView_lrcCurrentTextSize = 3;
		public static final int lyricView_style = 5;
		public static final int[] pinyinNavigate = { 2130772198, 2130772199, 2130772200, 2130772201, 2130772202,
				2130772203, 2130772204, 2130772205 };
		public static final int pinyinNavigate_bgRadius = 4;
		public static final int pinyinNavigate_navigateTextColor = 1;
		public static final int pinyinNavigate_overlayBg = 7;
		public static final int pinyinNavigate_overlayTextColor = 5;
		public static final int pinyinNavigate_overlayTextSize = 6;
		public static final int pinyinNavigate_selectBg = 0;
		public static final int pinyinNavigate_selectTextColor = 2;
		public static final int pinyinNavigate_textNormalColor = 3;
		public static final int[] scaleStyle = { 2130772206 };
		public static final int scaleStyle_scalableType = 0;
		public static final int[] switchButton = { 2130772207, 2130772208, 2130772209, 2130772210, 2130772211,
				2130772212, 2130772213 };
		public static final int switchButton_buttonSize = 6;
		public static final int switchButton_isOn = 5;
		public static final int switchButton_offColor = 1;
		public static final int switchButton_onColor = 0;
		public static final int switchButton_thumbOffColor = 3;
		public static final int switchButton_thumbOnColor = 2;
		public static final int switchButton_thumbStyle = 4;
	}
}
