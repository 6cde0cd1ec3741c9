package com.ai.headshot.app;

public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static final int left_in_anim=0x7f01001d;

    public static final int left_out_anim=0x7f01001e;

    public static final int right_in_anim=0x7f01002c;

    public static final int right_out_anim=0x7f01002d;

    public static final int spin_animation=0x7f01002e;
  }

  public static final class color {
    private color() {}

    public static final int background_color=0x7f05001d;

    public static final int black=0x7f050022;

    public static final int custom_yellow=0x7f050040;

    public static final int dark_background_color=0x7f050041;

    public static final int description_text_color=0x7f050042;

    public static final int generate_button_unselected_color=0x7f050071;

    public static final int generate_tab_unselected_color=0x7f050072;

    public static final int ic_launcher_background=0x7f050075;

    public static final int light_blue=0x7f050076;

    public static final int light_gray_color=0x7f050077;

    public static final int purple=0x7f0502f2;

    public static final int red=0x7f0502f3;

    public static final int selected_card_color=0x7f0502fa;

    public static final int transparent=0x7f050303;

    public static final int twenty_opac_color=0x7f050304;

    public static final int unselected_card_color=0x7f050305;

    public static final int white=0x7f050306;

    public static final int your_background_color=0x7f050307;
  }

  public static final class dimen {
    private dimen() {}

    public static final int large_corner_radius=0x7f06009f;

    public static final int large_padding=0x7f0600a0;

    public static final int medium_padding=0x7f060230;

    public static final int regular_card_corner_radius=0x7f060304;

    public static final int small_padding=0x7f060305;

    public static final int small_radius=0x7f060306;
  }

  public static final class drawable {
    private drawable() {}

    public static final int ai_filters_active_icon=0x7f070077;

    public static final int ai_filters_selector=0x7f070078;

    public static final int ai_filters_tab_unselected_icon=0x7f070079;

    public static final int ai_photos_bg=0x7f07007a;

    public static final int app_icon=0x7f07007b;

    public static final int arrow=0x7f07007c;

    public static final int back_button=0x7f07007f;

    public static final int back_button_image=0x7f070080;

    public static final int bad1=0x7f070081;

    public static final int bad2=0x7f070082;

    public static final int bad3=0x7f070083;

    public static final int bad4=0x7f070084;

    public static final int bad5=0x7f070085;

    public static final int bad6=0x7f070086;

    public static final int baseline_notifications_24=0x7f070087;

    public static final int bottom_sheet_dialog_background=0x7f070088;

    public static final int close_btn_dark_bg=0x7f070091;

    public static final int close_button=0x7f070092;

    public static final int close_icon_red_background=0x7f070093;

    public static final int close_no_background_icon=0x7f070094;

    public static final int compare_button=0x7f0700a8;

    public static final int contact_us=0x7f0700a9;

    public static final int copy_with_bg=0x7f0700aa;

    public static final int custom_dialog_bg_with_radius=0x7f0700ab;

    public static final int dialog_bg=0x7f0700b1;

    public static final int download_icon=0x7f0700b2;

    public static final int download_rounded_icon=0x7f0700b3;

    public static final int edit_text_background=0x7f0700b4;

    public static final int error_icon=0x7f0700b5;

    public static final int fade_bg=0x7f0700b6;

    public static final int gallery_img_icon=0x7f0700b7;

    public static final int generate_selector=0x7f0700b8;

    public static final int generate_tab_active_icon=0x7f0700b9;

    public static final int generate_tab_unseleceted_icon=0x7f0700ba;

    public static final int good1=0x7f0700bb;

    public static final int good2=0x7f0700bc;

    public static final int good3=0x7f0700bd;

    public static final int good4=0x7f0700be;

    public static final int good5=0x7f0700bf;

    public static final int good6=0x7f0700c0;

    public static final int gradient_fade=0x7f0700c3;

    public static final int gray_bg_three_dots=0x7f0700c4;

    public static final int help_button_background=0x7f0700c5;

    public static final int history_icon=0x7f0700c6;

    public static final int ic_launcher_background=0x7f0700d1;

    public static final int ic_launcher_foreground=0x7f0700d2;

    public static final int image_placeholder_svg=0x7f0700db;

    public static final int like=0x7f0700dc;

    public static final int loader_img=0x7f0700dd;

    public static final int navigation_bar_text_selector=0x7f070118;

    public static final int next_button=0x7f07011a;

    public static final int onboarding_1=0x7f070127;

    public static final int onboarding_1_bg=0x7f070128;

    public static final int onboarding_2=0x7f070129;

    public static final int onboarding_2_bg=0x7f07012a;

    public static final int onboarding_3=0x7f07012b;

    public static final int onboarding_3_bg=0x7f07012c;

    public static final int onboarding_4_bg=0x7f07012d;

    public static final int payment_gradient_button_background=0x7f07012e;

    public static final int paywall_bg_img=0x7f07012f;

    public static final int photos_ready_img=0x7f070130;

    public static final int photoshoot_active_icon=0x7f070131;

    public static final int photoshoot_icon=0x7f070132;

    public static final int photoshoot_selector=0x7f070133;

    public static final int placeholder=0x7f070134;

    public static final int plus_icon=0x7f070135;

    public static final int privacy_policy=0x7f070136;

    public static final int rate_us=0x7f070137;

    public static final int realistic_ai_active_icon=0x7f070138;

    public static final int realistic_ai_bottom_img=0x7f070139;

    public static final int realistic_ai_icon=0x7f07013a;

    public static final int realistic_ai_img_group=0x7f07013b;

    public static final int realistic_ai_selector=0x7f07013c;

    public static final int recreate_with_bg=0x7f07013d;

    public static final int restore_subs_icon=0x7f07013e;

    public static final int rounded_image_bg=0x7f07013f;

    public static final int settings_icon=0x7f070140;

    public static final int share_app=0x7f070141;

    public static final int terms_of_use=0x7f070142;

    public static final int tick_icon_green_background=0x7f070144;

    public static final int tick_icon_white_bg=0x7f070145;

    public static final int trash_icon=0x7f070148;

    public static final int unlike=0x7f070149;

    public static final int white_cursor=0x7f07014a;
  }

  public static final class font {
    private font() {}

    public static final int sf_display_bold=0x7f080000;

    public static final int sf_display_regular=0x7f080001;

    public static final int sf_display_semibold=0x7f080002;

    public static final int sfpro_bold=0x7f080003;

    public static final int sfpro_regular=0x7f080004;

    public static final int sfpro_semibold=0x7f080005;
  }

  public static final class id {
    private id() {}

    public static final int AIScreenBgImage=0x7f090000;

    public static final int aiPhotosScreenBottomText=0x7f09004b;

    public static final int aiPhotosScreenDescriptionText=0x7f09004c;

    public static final int aiPhotosScreenHistoryButton=0x7f09004d;

    public static final int aiPhotosScreenNextButton=0x7f09004e;

    public static final int aiPhotosScreenSettingsButton=0x7f09004f;

    public static final int aiPhotosScreenTitleText=0x7f090050;

    public static final int aiPhotosScreenTopView=0x7f090051;

    public static final int aiPhotosScreenTryNowButton=0x7f090052;

    public static final int aiPhotosScreenTryNowText=0x7f090053;

    public static final int badPhotosHorizontalScrollView=0x7f090065;

    public static final int badPhotosLinearLayout=0x7f090066;

    public static final int bottomNavigationView=0x7f09006e;

    public static final int bottomSheetDialogPrivacyPolicy=0x7f09006f;

    public static final int bottomSheetDialogRestorePurcheses=0x7f090070;

    public static final int bottomSheetDialogTermsOfUse=0x7f090071;

    public static final int cardView=0x7f090081;

    public static final int cardView2=0x7f090082;

    public static final int cardView3=0x7f090083;

    public static final int cardView4=0x7f090084;

    public static final int card_stack_view=0x7f090085;

    public static final int card_stack_view_bg_card_view=0x7f090086;

    public static final int centerGuideline=0x7f09008a;

    public static final int chooseCorrectPhotosScreenBackButton=0x7f090093;

    public static final int chooseCorrectPhotosScreenGoodPhotoDescription=0x7f090094;

    public static final int chooseCorrectPhotosScreenGoodPhotoTitle=0x7f090095;

    public static final int chooseCorrectPhotosScreenTickImg=0x7f090096;

    public static final int chooseCorrectPhotosScreenTitleText=0x7f090097;

    public static final int chooseWrongPhotosScreenGoodPhotoDescription=0x7f090098;

    public static final int chooseWrongPhotosScreenGoodPhotoTitle=0x7f090099;

    public static final int chooseWrongPhotosScreenSelectPhotosButton=0x7f09009a;

    public static final int chooseWrongPhotosScreenTickImg=0x7f09009b;

    public static final int commentEditText=0x7f0900a4;

    public static final int commentTitleTxt=0x7f0900a5;

    public static final int constraintLayout=0x7f0900a9;

    public static final int constraintLayout2=0x7f0900aa;

    public static final int deleteButton=0x7f0900be;

    public static final int dialogDescriptionText=0x7f0900c6;

    public static final int dialogDivider=0x7f0900c7;

    public static final int dialogOkButton=0x7f0900c8;

    public static final int dialogTitleText=0x7f0900c9;

    public static final int downloadButton=0x7f0900d2;

    public static final int downloadIcon=0x7f0900d3;

    public static final int emptyLibraryImg=0x7f0900e5;

    public static final int emptyLibraryText=0x7f0900e6;

    public static final int emptyLibraryView=0x7f0900e7;

    public static final int emptyStateDescriptionText=0x7f0900e8;

    public static final int emptyStateTitleText=0x7f0900e9;

    public static final int feedBackScreenBugsButton=0x7f0900f3;

    public static final int feedBackScreenBugsText=0x7f0900f4;

    public static final int feedBackScreenBugsradioButton=0x7f0900f5;

    public static final int feedBackScreenOtherButton=0x7f0900f6;

    public static final int feedBackScreenOtherText=0x7f0900f7;

    public static final int feedBackScreenOtherradioButton=0x7f0900f8;

    public static final int feedBackScreenPaymentButton=0x7f0900f9;

    public static final int feedBackScreenPaymentText=0x7f0900fa;

    public static final int feedBackScreenPaymentradioButton=0x7f0900fb;

    public static final int feedBackScreenSuggestionsButton=0x7f0900fc;

    public static final int feedBackScreenSuggestionsText=0x7f0900fd;

    public static final int feedBackScreenSuggestionsradioButton=0x7f0900fe;

    public static final int fragmentContainer=0x7f09010c;

    public static final int freeGenerationText=0x7f09010e;

    public static final int generateButton=0x7f090111;

    public static final int generateCellCardView=0x7f090112;

    public static final int generateCellImageView=0x7f090113;

    public static final int generateCellOptionsButton=0x7f090114;

    public static final int generateCellOptionsText=0x7f09035b;

    public static final int generateDetailCopyButton=0x7f090115;

    public static final int generateDetailNextButton=0x7f090116;

    public static final int generateDetailPromptsText=0x7f090117;

    public static final int generateDetailRecreateButton=0x7f090118;

    public static final int generateDetailScreenBackButton=0x7f090119;

    public static final int generateDetailScreenBackImg=0x7f09011a;

    public static final int generateDetailScreenMainImage=0x7f09011b;

    public static final int generateDetailScreenMainImageCardView=0x7f09011c;

    public static final int generateDetailScreenPromptTitleText=0x7f09011d;

    public static final int generateDetailScreenTopView=0x7f09011e;

    public static final int generateFragmentExamplesLine=0x7f09011f;

    public static final int generateFragmentExamplesTab=0x7f090120;

    public static final int generateFragmentExamplesText=0x7f090121;

    public static final int generateFragmentGenerateButton=0x7f090122;

    public static final int generateFragmentInspirationText=0x7f090123;

    public static final int generateFragmentLibraryLine=0x7f090124;

    public static final int generateFragmentLibraryTab=0x7f090125;

    public static final int generateFragmentLibraryText=0x7f090126;

    public static final int generateFragmentProButton=0x7f090127;

    public static final int generateFragmentProText=0x7f090128;

    public static final int generateFragmentPromptEditText=0x7f090129;

    public static final int generateFragmentRecyclerView=0x7f09012a;

    public static final int generateFragmentRemovePromptButton=0x7f09012b;

    public static final int generateFragmentSettingsButton=0x7f09012c;

    public static final int generateFragmentTitleText=0x7f09012d;

    public static final int generateFragmentTopView=0x7f09012e;

    public static final int generateResultCopyButton=0x7f09012f;

    public static final int generateResultNextButton=0x7f090130;

    public static final int generateResultPromptsText=0x7f090131;

    public static final int generateResultRecreateButton=0x7f090132;

    public static final int generateResultScreenBackButton=0x7f090133;

    public static final int generateResultScreenBackImg=0x7f090134;

    public static final int generateResultScreenDeleteButton=0x7f090135;

    public static final int generateResultScreenDeleteImg=0x7f090136;

    public static final int generateResultScreenLikeButton=0x7f090137;

    public static final int generateResultScreenMainImage=0x7f090138;

    public static final int generateResultScreenMainImageCardView=0x7f090139;

    public static final int generateResultScreenPromptTitleText=0x7f09013a;

    public static final int generateResultScreenRateUsText=0x7f09013b;

    public static final int generateResultScreenRateUsView=0x7f09013c;

    public static final int generateResultScreenTopView=0x7f09013d;

    public static final int generateResultScreenUnlikeButton=0x7f09013e;

    public static final int generateTab=0x7f09013f;

    public static final int generateWaitingScreenEmptyStateCounterText=0x7f090140;

    public static final int generateWaitingScreenEmptyStateDescriptionText=0x7f090141;

    public static final int generateWaitingScreenEmptyStateTitleText=0x7f090142;

    public static final int generateWaitingScreenFreeGenerationText=0x7f090143;

    public static final int generateWaitingScreenLoadingView=0x7f090144;

    public static final int generateWaitingScreenNextButton=0x7f090145;

    public static final int generateWaitingScreenProgressBar=0x7f090146;

    public static final int generateWaitingScreenReadyDescritpionText=0x7f090147;

    public static final int generateWaitingScreenReadyImg=0x7f090148;

    public static final int generateWaitingScreenReadyTakeALookButton=0x7f090149;

    public static final int generateWaitingScreenReadyTitleText=0x7f09014a;

    public static final int generateWaitingScreenReadyView=0x7f09014b;

    public static final int generateWaitingYellowLoader=0x7f09014c;

    public static final int goodPhotosHorizontalScrollView=0x7f090151;

    public static final int goodPhotosLinearLayout=0x7f090152;

    public static final int historyScreenBackButton=0x7f09015b;

    public static final int historyScreenEmptyStateDesc=0x7f09015c;

    public static final int historyScreenEmptyStateTitle=0x7f09015d;

    public static final int historyScreenEmptyStateView=0x7f09015e;

    public static final int historyScreenRecyclerView=0x7f09015f;

    public static final int historyScreenTitleText=0x7f090160;

    public static final int historyScreenTopView=0x7f090161;

    public static final int imageCard1=0x7f09016d;

    public static final int imageCard2=0x7f09016e;

    public static final int imageCard3=0x7f09016f;

    public static final int imageView=0x7f090170;

    public static final int imageView1=0x7f090171;

    public static final int imageView10=0x7f090172;

    public static final int imageView2=0x7f090173;

    public static final int imageView3=0x7f090174;

    public static final int imageView4=0x7f090175;

    public static final int imageView5=0x7f090176;

    public static final int imageView6=0x7f090177;

    public static final int imageView7=0x7f090178;

    public static final int imageView8=0x7f090179;

    public static final int imageView9=0x7f09017a;

    public static final int linearLayout=0x7f09018f;

    public static final int linearLayout2=0x7f090190;

    public static final int loadingStateView=0x7f090193;

    public static final int onboardingCloseButton=0x7f0901e7;

    public static final int onboardingDescriptionText=0x7f0901e8;

    public static final int onboardingHelpButton=0x7f0901e9;

    public static final int onboardingItemImg=0x7f0901ea;

    public static final int onboardingScreenGenerateNewButton=0x7f0901eb;

    public static final int onboardingScreenNextButton=0x7f0901ec;

    public static final int onboardingScreenViewPager=0x7f0901ed;

    public static final int onboardingTitleText=0x7f0901ee;

    public static final int packPickModelScreenBackButton=0x7f0901f2;

    public static final int packPickModelScreenBottomDescriptionText=0x7f0901f3;

    public static final int packPickModelScreenNextButton=0x7f0901f4;

    public static final int packPickModelScreenPhotoCountText=0x7f0901f5;

    public static final int packPickModelScreenRecyclerView=0x7f0901f6;

    public static final int packPickModelScreenTopTitleText=0x7f0901f7;

    public static final int packPickModelScreenTopView=0x7f0901f8;

    public static final int packsHistoryScreenBackButton=0x7f0901fa;

    public static final int packsHistoryScreenEmptyStateDesc=0x7f0901fb;

    public static final int packsHistoryScreenEmptyStateTitle=0x7f0901fc;

    public static final int packsHistoryScreenEmptyStateView=0x7f0901fd;

    public static final int packsHistoryScreenRecyclerView=0x7f0901fe;

    public static final int packsHistoryScreenTitleText=0x7f0901ff;

    public static final int packsHistoryScreenTopView=0x7f090200;

    public static final int paymentScreenBackgroundImageView=0x7f090209;

    public static final int paymentScreenBuyButton=0x7f09020a;

    public static final int paymentScreenCloseButton=0x7f09020b;

    public static final int paymentScreenCloseText=0x7f09035c;

    public static final int paymentScreenDescriptionText=0x7f09020c;

    public static final int paymentScreenHelpButton=0x7f09020d;

    public static final int paymentScreenTitleText=0x7f09020e;

    public static final int paymentScreenWeeklySubCardView=0x7f09020f;

    public static final int paymentScreenWeeklySubPriceText=0x7f090210;

    public static final int paymentScreenWeeklySubRadioButton=0x7f090211;

    public static final int paymentScreenWeeklySubTitleText=0x7f090212;

    public static final int paymentScreenWeeklySubTrialText=0x7f090213;

    public static final int paymentScreenYearlySubCardView=0x7f090214;

    public static final int paymentScreenYearlySubPriceText=0x7f090215;

    public static final int paymentScreenYearlySubRadioButton=0x7f090216;

    public static final int paymentScreenYearlySubTitleText=0x7f090217;

    public static final int photoCountTitleText=0x7f09021a;

    public static final int photoShootFragmentRecyclerView=0x7f09021b;

    public static final int photoShootFragmentSettingsButton=0x7f09021c;

    public static final int photoshoootGenerateDoneButton=0x7f09021d;

    public static final int photoshootFragmentProButton=0x7f09021e;

    public static final int photoshootFragmentTitleText=0x7f09021f;

    public static final int photoshootFragmentTopView=0x7f090220;

    public static final int photoshootGenerateCellCardView=0x7f090221;

    public static final int photoshootGenerateCellImage=0x7f090222;

    public static final int photoshootGenerateCellTickImage=0x7f090223;

    public static final int photoshootGenerateCloseButton=0x7f090224;

    public static final int photoshootGenerateLoaderImg=0x7f090225;

    public static final int photoshootGenerateLoaderText=0x7f090226;

    public static final int photoshootGenerateRecyclerView=0x7f090227;

    public static final int photoshootGenerateScreenLoadingView=0x7f090228;

    public static final int photoshootGenerateScreenResultCompareButton=0x7f090229;

    public static final int photoshootGenerateScreenResultDownloadIcon=0x7f09022a;

    public static final int photoshootGenerateScreenResultRetryButton=0x7f09022b;

    public static final int photoshootGenerateScreenResultView=0x7f09022c;

    public static final int photoshootGenerateSelectedImage=0x7f09022d;

    public static final int photoshootTab=0x7f09022e;

    public static final int pickModelImageCellTitleText=0x7f09022f;

    public static final int pickModelScreenBackButton=0x7f090230;

    public static final int pickModelScreenBottomDescriptionText=0x7f090231;

    public static final int pickModelScreenNextButton=0x7f090232;

    public static final int pickModelScreenPhotoCountText=0x7f090233;

    public static final int pickModelScreenRecyclerView=0x7f090234;

    public static final int pickModelScreenTopTitleText=0x7f090235;

    public static final int pickModelScreenTopView=0x7f090236;

    public static final int progressBar=0x7f09023b;

    public static final int realisticAIFragmentDescriptionText=0x7f090240;

    public static final int realisticAIFragmentEmptyStateCounterText=0x7f090241;

    public static final int realisticAIFragmentEmptyStateTitleText=0x7f090242;

    public static final int realisticAIFragmentFinishedTitleText=0x7f090243;

    public static final int realisticAIFragmentFinishedView=0x7f090244;

    public static final int realisticAIFragmentHomeView=0x7f090245;

    public static final int realisticAIFragmentNextButton=0x7f090246;

    public static final int realisticAIFragmentProButton=0x7f090247;

    public static final int realisticAIFragmentProgressBar=0x7f090248;

    public static final int realisticAIFragmentReadyDescritpionText=0x7f090249;

    public static final int realisticAIFragmentReadyImg=0x7f09024a;

    public static final int realisticAIFragmentReadyTakeALookButton=0x7f09024b;

    public static final int realisticAIFragmentReadyTitleText=0x7f09024c;

    public static final int realisticAIFragmentReadyView=0x7f09024d;

    public static final int realisticAIFragmentSecondDescriptionText=0x7f09024e;

    public static final int realisticAIFragmentSettingsButton=0x7f09024f;

    public static final int realisticAIFragmentTitleText=0x7f090250;

    public static final int realisticAIFragmentTopView=0x7f090251;

    public static final int realisticAIFragmentTryDifferentStylesButton=0x7f090252;

    public static final int realisticAIFragmentUserDescriptionText=0x7f090253;

    public static final int realisticAIFragmentUserTopImg=0x7f090254;

    public static final int realisticAIFragmentUserTopImgCardView=0x7f090255;

    public static final int realisticAIFragmentWaitingView=0x7f090256;

    public static final int realisticAIResultScreenMainView=0x7f090257;

    public static final int realisticAIResultScreenProButton=0x7f090258;

    public static final int realisticAIResultScreenSettingsButton=0x7f090259;

    public static final int realisticAIResultScreenTitleText=0x7f09025a;

    public static final int realisticAIResultScreenTopView=0x7f09025b;

    public static final int realisticAIResultsScreenCounterTextView=0x7f09025c;

    public static final int realisticAIResultsScreenCounterView=0x7f09025d;

    public static final int realisticAITab=0x7f09025e;

    public static final int selectGenderFragmentDescriptionText=0x7f09028c;

    public static final int selectGenderFragmentFemaleButton=0x7f09028d;

    public static final int selectGenderFragmentFemaleRadioButton=0x7f09028e;

    public static final int selectGenderFragmentFemaleText=0x7f09028f;

    public static final int selectGenderFragmentMaleButton=0x7f090290;

    public static final int selectGenderFragmentMaleRadioButton=0x7f090291;

    public static final int selectGenderFragmentMaleText=0x7f090292;

    public static final int selectGenderFragmentTitleText=0x7f090293;

    public static final int selectGenderScreenBackButton=0x7f090294;

    public static final int selectGenderScreenDescriptionText=0x7f090295;

    public static final int selectGenderScreenFemaleButton=0x7f090296;

    public static final int selectGenderScreenFemaleRadioButton=0x7f090297;

    public static final int selectGenderScreenFemaleText=0x7f090298;

    public static final int selectGenderScreenMaleButton=0x7f090299;

    public static final int selectGenderScreenMaleRadioButton=0x7f09029a;

    public static final int selectGenderScreenMaleText=0x7f09029b;

    public static final int selectGenderScreenNextButton=0x7f09029c;

    public static final int selectGenderScreenTitleText=0x7f09029d;

    public static final int selectGenderScreenTopTitleText=0x7f09029e;

    public static final int selectGenderScreenTopView=0x7f09029f;

    public static final int selectModelImageDescriptionText=0x7f0902a0;

    public static final int selectModelImageRecycler=0x7f0902a1;

    public static final int selectModelImageTitleText=0x7f0902a2;

    public static final int selectPhotoScreenBackButton=0x7f0902a3;

    public static final int selectPhotoScreenBottomDescriptionText=0x7f0902a4;

    public static final int selectPhotoScreenNextButton=0x7f0902a5;

    public static final int selectPhotoScreenPhotoCountText=0x7f0902a6;

    public static final int selectPhotoScreenRecyclerView=0x7f0902a7;

    public static final int selectPhotoScreenTopTitleText=0x7f0902a8;

    public static final int selectPhotoScreenTopView=0x7f0902a9;

    public static final int selectPhotosFragmentPhotoCountText=0x7f0902aa;

    public static final int selectPhotosFragmentRecyclerView=0x7f0902ab;

    public static final int selectPhotosFragmentTitleText=0x7f0902ac;

    public static final int selectPhotosScreenBackButton=0x7f0902ad;

    public static final int selectPhotosScreenBarView=0x7f0902ae;

    public static final int selectPhotosScreenFirstBar=0x7f0902af;

    public static final int selectPhotosScreenNextButton=0x7f0902b0;

    public static final int selectPhotosScreenSecondBar=0x7f0902b1;

    public static final int selectPhotosScreenThirdBar=0x7f0902b2;

    public static final int selectPhotosScreenTitleText=0x7f0902b3;

    public static final int selectPhotosScreenViewPager=0x7f0902b4;

    public static final int settingsCellImg=0x7f0902b8;

    public static final int settingsCellNextImg=0x7f0902b9;

    public static final int settingsCellTitle=0x7f0902ba;

    public static final int settingsFeedbackScreenBackButton=0x7f0902bb;

    public static final int settingsFeedbackScreenNextButton=0x7f0902bc;

    public static final int settingsFeedbackScreenTitleText=0x7f0902bd;

    public static final int settingsFeedbackScreenTopView=0x7f0902be;

    public static final int settingsScreenRecyclerView=0x7f0902bf;

    public static final int settingsScreenTitleText=0x7f0902c0;

    public static final int splashScreenAppLogoImg=0x7f0902d3;

    public static final int swipableImage=0x7f0902ea;

    public static final int textView=0x7f090300;

    public static final int textView2=0x7f090301;

    public static final int textView3=0x7f090302;

    public static final int textView4=0x7f090303;

    public static final int textView5=0x7f090304;

    public static final int textView6=0x7f090305;

    public static final int textView7=0x7f090306;

    public static final int textView8=0x7f090307;

    public static final int tickimageView1=0x7f090311;

    public static final int tickimageView2=0x7f090312;

    public static final int tickimageView3=0x7f090313;

    public static final int translucentView=0x7f090324;

    public static final int trashIcon=0x7f090325;

    public static final int uploadPhotoCellCardView=0x7f09032b;

    public static final int uploadPhotoNotUploadedView=0x7f09032c;

    public static final int uploadPhotoNotUploadedViewErrorIcon=0x7f09032d;

    public static final int uploadPhotoNotUploadedViewPlusIcon=0x7f09032e;

    public static final int uploadPhotoUploadedView=0x7f09032f;

    public static final int uploadPhotoUploadedViewCloseButton=0x7f090330;

    public static final int uploadPhotoUploadedViewUserImage=0x7f090331;

    public static final int uploadProgressText=0x7f090332;

    public static final int uploadProgressTitleText=0x7f090333;

    public static final int versionCodeText=0x7f090335;

    public static final int workingOnPacksScreenBottomText=0x7f090344;

    public static final int workingOnPacksScreenEmptyStateCounterText=0x7f090345;

    public static final int workingOnPacksScreenEmptyStateTitleText=0x7f090346;

    public static final int workingOnPacksScreenLoadingView=0x7f090347;

    public static final int workingOnPacksScreenNotifyMeButton=0x7f090348;

    public static final int workingOnPacksScreenProgressBar=0x7f090349;

    public static final int workingOnPacksScreenReadyDescritpionText=0x7f09034a;

    public static final int workingOnPacksScreenReadyImg=0x7f09034b;

    public static final int workingOnPacksScreenReadyTakeALookButton=0x7f09034c;

    public static final int workingOnPacksScreenReadyTitleText=0x7f09034d;

    public static final int workingOnPacksScreenReadyView=0x7f09034e;

    public static final int workingOnPhotosScreenBottomText=0x7f09034f;

    public static final int workingOnPhotosScreenCloseButton=0x7f090350;

    public static final int workingOnPhotosScreenEmptyStateCounterText=0x7f090351;

    public static final int workingOnPhotosScreenEmptyStateTitleText=0x7f090352;

    public static final int workingOnPhotosScreenLoadingView=0x7f090353;

    public static final int workingOnPhotosScreenNotifyMeButton=0x7f090354;

    public static final int workingOnPhotosScreenProgressBar=0x7f090355;

    public static final int workingOnPhotosScreenReadyDescritpionText=0x7f090356;

    public static final int workingOnPhotosScreenReadyImg=0x7f090357;

    public static final int workingOnPhotosScreenReadyTakeALookButton=0x7f090358;

    public static final int workingOnPhotosScreenReadyTitleText=0x7f090359;

    public static final int workingOnPhotosScreenReadyView=0x7f09035a;
  }

  public static final class layout {
    private layout() {}

    public static final int activity_pack_pick_model_screen=0x7f0c001c;

    public static final int activity_settings_feedback_screen=0x7f0c001d;

    public static final int activity_working_on_packs_screen=0x7f0c001e;

    public static final int activity_working_on_photos_screen=0x7f0c001f;

    public static final int ai_photos_screen_layout=0x7f0c0020;

    public static final int alert_dialog_layout=0x7f0c0021;

    public static final int choose_correct_photos_screen_layout=0x7f0c0024;

    public static final int fragment_a_i_filters=0x7f0c0035;

    public static final int fragment_generate=0x7f0c0036;

    public static final int fragment_select_gender=0x7f0c0037;

    public static final int generate_detail_screen_layout=0x7f0c0038;

    public static final int generate_result_screen_layout=0x7f0c0039;

    public static final int generate_single_row_layout=0x7f0c003a;

    public static final int generate_waiting_screen_layout=0x7f0c003b;

    public static final int history_screen_layout=0x7f0c003c;

    public static final int item_swipable_card=0x7f0c003d;

    public static final int loader_layout=0x7f0c003e;

    public static final int onboarding_help_layout=0x7f0c0081;

    public static final int onboarding_screen_layout=0x7f0c0082;

    public static final int onboarding_single_item_layout=0x7f0c0083;

    public static final int packs_history_screen_layout=0x7f0c0085;

    public static final int payment_screen_layout=0x7f0c0086;

    public static final int photoshoot_fragment_layout=0x7f0c0087;

    public static final int photoshoot_generate_bottom_nav_item_single_row_layout=0x7f0c0088;

    public static final int photoshoot_generate_screen_layout=0x7f0c0089;

    public static final int pick_model_image_single_row_layout=0x7f0c008a;

    public static final int pick_model_screen_layout=0x7f0c008b;

    public static final int progress_loader_layout=0x7f0c008c;

    public static final int realistic_ai_fragment_layout=0x7f0c008d;

    public static final int realistic_airesult_screen_layout=0x7f0c008e;

    public static final int select_gender_screen_layout=0x7f0c0092;

    public static final int select_model_image_fragment_layout=0x7f0c0093;

    public static final int select_photo_screen_layout=0x7f0c0094;

    public static final int select_photos_fragment_layout=0x7f0c0095;

    public static final int select_photos_screen_activity=0x7f0c0096;

    public static final int settings_screen_layout=0x7f0c0097;

    public static final int settings_single_item_layout=0x7f0c0098;

    public static final int splash_screen_layout=0x7f0c0099;

    public static final int tab_bar_main_activity=0x7f0c009b;

    public static final int upload_photo_single_item_layout=0x7f0c009c;
  }

  public static final class menu {
    private menu() {}

    public static final int bottom_nav_menu=0x7f0e0000;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher=0x7f0f0000;

    public static final int ic_launcher_round=0x7f0f0001;
  }

  public static final class raw {
    private raw() {}

    public static final int massive_yellow_loader=0x7f110000;
    public static final int yellow_loader=0x7f110001;
  }

  public static final class string {
    private string() {}

    public static final int ai_filters=0x7f12001b;

    public static final int ai_generate_hint=0x7f12001c;

    public static final int ai_photos=0x7f12001d;

    public static final int app_name=0x7f12001f;

    public static final int bad_photo_desc=0x7f120021;

    public static final int bad_photo_example=0x7f120022;

    public static final int boost_speed=0x7f120023;

    public static final int bugs=0x7f12002a;

    public static final int cancel_anytime=0x7f120032;

    public static final int com_crashlytics_android_build_id=0x7f120037;

    public static final int contact_us=0x7f12004a;

    public static final int continue_text=0x7f12004b;

    public static final int copy_prompt=0x7f12004c;

    public static final int default_web_client_id=0x7f12004e;

    public static final int delete_text=0x7f12004f;

    public static final int do_you_like_it=0x7f120050;

    public static final int done=0x7f120051;

    public static final int dont_worry_first_time=0x7f120052;

    public static final int error_text=0x7f120055;

    public static final int examples=0x7f120056;

    public static final int feedback=0x7f12005e;

    public static final int female=0x7f12005f;

    public static final int gcm_defaultSenderId=0x7f120060;

    public static final int generate=0x7f120061;

    public static final int generate_my_photos=0x7f120062;

    public static final int generate_style=0x7f120063;

    public static final int generate_with_real_ai=0x7f120064;

    public static final int generating=0x7f120065;

    public static final int generating_waiting_description=0x7f120066;

    public static final int good_photo_desc=0x7f120067;

    public static final int good_photo_example=0x7f120068;

    public static final int google_api_key=0x7f120069;

    public static final int google_app_id=0x7f12006a;

    public static final int google_crash_reporting_api_key=0x7f12006b;

    public static final int google_storage_bucket=0x7f12006c;

    public static final int hello_blank_fragment=0x7f12006d;

    public static final int help=0x7f12006e;

    public static final int history=0x7f120070;

    public static final int history_empty_state_desc=0x7f120071;

    public static final int history_empty_state_title=0x7f120072;

    public static final int i_need_insp=0x7f120073;

    public static final int importing_images=0x7f120075;

    public static final int library=0x7f120077;

    public static final int loading_text=0x7f120078;

    public static final int male=0x7f120088;

    public static final int no_art_generated=0x7f1200dd;

    public static final int notify_me=0x7f1200de;

    public static final int number_of_photos=0x7f1200df;

    public static final int ok_text=0x7f1200e0;

    public static final int onboarding_1_description=0x7f1200e1;

    public static final int onboarding_1_title=0x7f1200e2;

    public static final int onboarding_2_description=0x7f1200e3;

    public static final int onboarding_2_title=0x7f1200e4;

    public static final int onboarding_3_description=0x7f1200e5;

    public static final int onboarding_3_title=0x7f1200e6;

    public static final int onboarding_4_description=0x7f1200e7;

    public static final int onboarding_4_title=0x7f1200e8;

    public static final int one_week=0x7f1200e9;

    public static final int one_year=0x7f1200ea;

    public static final int other_text=0x7f1200eb;

    public static final int payments=0x7f1200f1;

    public static final int paywall_desc_text=0x7f1200f2;

    public static final int photos_ready=0x7f1200f3;

    public static final int photoshoot=0x7f1200f4;

    public static final int pick_model_img=0x7f1200f5;

    public static final int pick_model_img_desc=0x7f1200f6;

    public static final int preparing=0x7f1200f7;

    public static final int privacy_policy=0x7f1200f8;

    public static final int project_id=0x7f1200f9;

    public static final int prompt=0x7f1200fa;

    public static final int rate_us=0x7f1200fb;

    public static final int realistic_ai=0x7f1200fc;

    public static final int required_photos_description=0x7f1200fd;

    public static final int restore_fail_desc=0x7f1200fe;

    public static final int restore_failed=0x7f1200ff;

    public static final int restore_purchases=0x7f120100;

    public static final int restore_subscriptions=0x7f120101;

    public static final int restore_success=0x7f120102;

    public static final int restore_success_desc=0x7f120103;

    public static final int retry=0x7f120104;

    public static final int save_photo=0x7f120105;

    public static final int select_10_photos=0x7f12010a;

    public static final int select_gender=0x7f12010b;

    public static final int select_gender_desc=0x7f12010c;

    public static final int select_photos=0x7f12010d;

    public static final int select_photos_step_1_text=0x7f12010e;

    public static final int select_photos_step_2_text=0x7f12010f;

    public static final int select_photos_step_3_text=0x7f120110;

    public static final int select_photos_step_text=0x7f120111;

    public static final int select_subject=0x7f120112;

    public static final int settings=0x7f120113;

    public static final int share_app=0x7f120114;

    public static final int show_result=0x7f120115;

    public static final int start_week_trial=0x7f120118;

    public static final int submit_text=0x7f12011a;

    public static final int suggestions=0x7f12011b;

    public static final int take_a_look=0x7f12011c;

    public static final int tap_below_to_generate=0x7f12011d;

    public static final int tell_problem=0x7f12011e;

    public static final int terms_of_use=0x7f12011f;

    public static final int tips_best_result=0x7f120120;

    public static final int try_diff_styles=0x7f120121;

    public static final int try_now=0x7f120122;

    public static final int turn_your_selfies=0x7f120123;

    public static final int upload_x_photos=0x7f120124;

    public static final int upload_your_photos=0x7f120125;

    public static final int use_this_prompt=0x7f120126;

    public static final int we_ai_generated=0x7f120127;

    public static final int we_are_working_photos=0x7f120128;

    public static final int we_are_working_styles=0x7f120129;

    public static final int week_text=0x7f12012a;

    public static final int week_trial=0x7f12012b;

    public static final int year_text=0x7f12012c;

    public static final int you_checked_all_imgs=0x7f12012d;
  }

  public static final class style {
    private style() {}

    public static final int SheetDialog=0x7f13018a;

    public static final int Theme_AIHeadshot=0x7f130208;
  }

  public static final class xml {
    private xml() {}

    public static final int backup_rules=0x7f150000;

    public static final int data_extraction_rules=0x7f150001;

    public static final int network_security_config=0x7f150003;
  }
}
