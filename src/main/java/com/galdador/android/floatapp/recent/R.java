package com.galdador.android.floatapp.recent;

public final class R {
    public static final class anim {
        public static final int fade_in=0x7f040000;
        public static final int fade_out=0x7f040001;
        public static final int hydraulic_brake_interpolator=0x7f040002;
        public static final int lights_out_in=0x7f040003;
        public static final int lights_out_out=0x7f040004;
        public static final int recent_appear=0x7f040005;
        public static final int recents_launch_from_launcher_enter=0x7f040006;
        public static final int recents_launch_from_launcher_exit=0x7f040007;
        public static final int recents_return_to_launcher_enter=0x7f040008;
        public static final int recents_return_to_launcher_exit=0x7f040009;
        public static final int system_in=0x7f04000a;
        public static final int system_out=0x7f04000b;
        public static final int wallpaper_recents_launch_from_launcher_enter=0x7f04000c;
        public static final int wallpaper_recents_launch_from_launcher_exit=0x7f04000d;
    }
    public static final class attr {
        public static final int cellCountX=0x7f010005;
        public static final int cellCountY=0x7f010006;
        public static final int cellHeight=0x7f010008;
        public static final int cellWidth=0x7f010007;
        public static final int className=0x7f010021;
        public static final int clingFocusedX=0x7f01001f;
        public static final int clingFocusedY=0x7f010020;
        public static final int container=0x7f010023;
        public static final int defaultScreen=0x7f010004;
        public static final int direction=0x7f010001;
        public static final int drawIdentifier=0x7f010003;
        public static final int heightGap=0x7f01000a;
        public static final int icon=0x7f010029;
        public static final int key=0x7f01002c;
        public static final int maxAppCellCountX=0x7f010019;
        public static final int maxAppCellCountY=0x7f01001a;
        public static final int maxGap=0x7f01000b;
        public static final int newClassName=0x7f01003a;
        public static final int newPackageName=0x7f010039;
        public static final int oldClassName=0x7f010038;
        public static final int oldPackageName=0x7f010037;
        public static final int packageName=0x7f010022;
        public static final int pageLayoutHeightGap=0x7f010011;
        /**  PagedView specific attributes. These attributes are used to customize
         * a PagedView view in XML files. 
         */
        public static final int pageLayoutPaddingBottom=0x7f010013;
        public static final int pageLayoutPaddingLeft=0x7f010014;
        public static final int pageLayoutPaddingRight=0x7f010015;
        public static final int pageLayoutPaddingTop=0x7f010012;
        public static final int pageLayoutWidthGap=0x7f010010;
        /**  The space between each page in the PagedView. 
         */
        public static final int pageSpacing=0x7f010016;
        /** RecentsPanelView Attributes. 
         */
        public static final int recentItemLayout=0x7f010000;
        public static final int scene=0x7f010031;
        public static final int screen=0x7f010024;
        public static final int scrollIndicatorPaddingLeft=0x7f010017;
        public static final int scrollIndicatorPaddingRight=0x7f010018;
        public static final int sourceImageViewId=0x7f01000f;
        /** DrawableStateProxyView specific attributes 
         */
        public static final int sourceViewId=0x7f010002;
        public static final int spanX=0x7f010027;
        public static final int spanY=0x7f010028;
        public static final int strokeColor=0x7f01000c;
        public static final int strokeTextColor=0x7f01000d;
        public static final int strokeWidth=0x7f01000e;
        public static final int title=0x7f01002a;
        public static final int topClassName=0x7f01002f;
        public static final int topOrder=0x7f010030;
        public static final int topPackageName=0x7f01002e;
        public static final int unreadClassName=0x7f010034;
        public static final int unreadKey=0x7f010035;
        public static final int unreadPackageName=0x7f010033;
        public static final int unreadType=0x7f010036;
        public static final int uri=0x7f01002b;
        public static final int value=0x7f01002d;
        public static final int wallpaper=0x7f010032;
        public static final int widgetCellHeightGap=0x7f01001c;
        public static final int widgetCellWidthGap=0x7f01001b;
        public static final int widgetCountX=0x7f01001d;
        public static final int widgetCountY=0x7f01001e;
        public static final int widthGap=0x7f010009;
        public static final int x=0x7f010025;
        public static final int y=0x7f010026;
    }
    public static final class bool {
        public static final int allow_rotation=0x7f060004;
        public static final int config_keep_only_one_floatapp=0x7f060009;
        public static final int config_largeHeap=0x7f060002;
        public static final int config_recents_interface_for_tablets=0x7f060001;
        public static final int config_recents_thumbnail_image_fits_to_xy=0x7f060000;
        public static final int config_useCustomClings=0x7f060007;
        public static final int config_useDropTargetDownTransition=0x7f060005;
        public static final int config_workspaceFadeAdjacentScreens=0x7f060006;
        public static final int hotseat_transpose_layout_with_orientation=0x7f060008;
        public static final int is_large_screen=0x7f060003;
    }
    public static final class color {
        public static final int appwidget_error_color=0x7f050004;
        public static final int bubble_dark_background=0x7f050003;
        public static final int cling_title_text_color=0x7f050009;
        public static final int delete_target_hover_tint=0x7f050001;
        public static final int folder_text_color=0x7f050008;
        public static final int info_target_hover_tint=0x7f050002;
        public static final int status_bar_recents_app_label_color=0x7f050000;
        public static final int workspace_all_apps_and_delete_zone_text_color=0x7f050005;
        public static final int workspace_all_apps_and_delete_zone_text_shadow_color=0x7f050006;
        public static final int workspace_icon_text_color=0x7f050007;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080098;
        public static final int activity_vertical_margin=0x7f080099;
        public static final int all_screen_cell_height_land=0x7f0800af;
        public static final int all_screen_cell_height_port=0x7f0800ae;
        public static final int all_screen_cell_width_land=0x7f0800ad;
        public static final int all_screen_cell_width_port=0x7f0800ac;
        public static final int all_screen_height_gap_land=0x7f0800ab;
        public static final int all_screen_height_gap_port=0x7f0800aa;
        public static final int all_screen_width_gap_land=0x7f0800a9;
        public static final int all_screen_width_gap_port=0x7f0800a8;
        public static final int all_screens_cell_layout_bottom_padding_land=0x7f0800b3;
        public static final int all_screens_cell_layout_bottom_padding_port=0x7f0800b2;
        public static final int all_screens_cell_layout_left_padding_land=0x7f0800b5;
        public static final int all_screens_cell_layout_left_padding_port=0x7f0800b4;
        public static final int all_screens_cell_layout_right_padding_land=0x7f0800b7;
        public static final int all_screens_cell_layout_right_padding_port=0x7f0800b6;
        public static final int all_screens_cell_layout_top_padding_land=0x7f0800b1;
        public static final int all_screens_cell_layout_top_padding_port=0x7f0800b0;
        public static final int all_screens_tips_bottom_padding_port=0x7f0800ba;
        public static final int all_screens_tips_height_land=0x7f0800b8;
        public static final int all_screens_tips_height_port=0x7f0800b9;
        public static final int app_icon_drawable_padding=0x7f08006b;
        public static final int app_icon_drawable_padding_land=0x7f08006c;
        public static final int app_icon_padding_top=0x7f08003b;
        public static final int app_icon_size=0x7f080070;
        public static final int app_shortcut_gap=0x7f08009a;
        public static final int app_shortcut_height=0x7f08009c;
        public static final int app_shortcut_padding=0x7f08009d;
        public static final int app_shortcut_width=0x7f08009b;
        public static final int app_widget_preview_label_margin_left=0x7f08007a;
        public static final int app_widget_preview_label_margin_right=0x7f08007b;
        public static final int app_widget_preview_label_margin_top=0x7f080079;
        public static final int app_widget_preview_padding_left=0x7f080076;
        public static final int app_widget_preview_padding_right=0x7f080077;
        public static final int app_widget_preview_padding_top=0x7f080078;
        public static final int apps_customize_cell_height=0x7f080043;
        public static final int apps_customize_cell_width=0x7f080042;
        public static final int apps_customize_max_gap=0x7f080052;
        public static final int apps_customize_pageLayoutHeightGap=0x7f080045;
        public static final int apps_customize_pageLayoutPaddingBottom=0x7f080047;
        public static final int apps_customize_pageLayoutPaddingLeft=0x7f080048;
        public static final int apps_customize_pageLayoutPaddingRight=0x7f080049;
        public static final int apps_customize_pageLayoutPaddingTop=0x7f080046;
        public static final int apps_customize_pageLayoutWidthGap=0x7f080044;
        public static final int apps_customize_tab_bar_height=0x7f08004a;
        public static final int apps_customize_tab_bar_margin_top=0x7f08006f;
        public static final int apps_customize_widget_cell_height_gap=0x7f08004c;
        public static final int apps_customize_widget_cell_width_gap=0x7f08004b;
        public static final int avoid_false_touch_bounds=0x7f0800c1;
        public static final int bubble_notify_font_size=0x7f0800a5;
        public static final int button_bar_height=0x7f08003c;
        public static final int button_bar_height_acer_ui_style=0x7f0800bf;
        public static final int button_bar_height_bottom_padding=0x7f08003e;
        public static final int button_bar_height_plus_padding=0x7f080041;
        public static final int button_bar_height_top_padding=0x7f08003d;
        public static final int button_bar_width_left_padding=0x7f08003f;
        public static final int button_bar_width_right_padding=0x7f080040;
        public static final int cell_layout_bottom_padding=0x7f080036;
        public static final int cell_layout_bottom_padding_land=0x7f08008b;
        public static final int cell_layout_bottom_padding_port=0x7f08008a;
        public static final int cell_layout_left_padding=0x7f080033;
        public static final int cell_layout_left_padding_land=0x7f080085;
        public static final int cell_layout_left_padding_port=0x7f080084;
        public static final int cell_layout_right_padding=0x7f080034;
        public static final int cell_layout_right_padding_land=0x7f080087;
        public static final int cell_layout_right_padding_port=0x7f080086;
        public static final int cell_layout_top_padding=0x7f080035;
        public static final int cell_layout_top_padding_land=0x7f080089;
        public static final int cell_layout_top_padding_port=0x7f080088;
        public static final int cell_margin_top=0x7f0800bd;
        public static final int click_threshold=0x7f0800c7;
        public static final int clingPunchThroughGraphicCenterRadius=0x7f080058;
        public static final int cling_text_block_offset_x=0x7f08005a;
        public static final int cling_text_block_offset_y=0x7f08005b;
        public static final int divider_padding=0x7f0800a3;
        public static final int dragViewOffsetX=0x7f080073;
        public static final int dragViewOffsetY=0x7f080074;
        public static final int dragViewScale=0x7f080075;
        public static final int drop_target_drag_padding=0x7f080071;
        public static final int edit_bar_height=0x7f08009f;
        public static final int float_menu_edit_padding_right=0x7f0800a4;
        public static final int float_menu_padding_left=0x7f0800a2;
        public static final int float_menu_padding_top=0x7f0800a1;
        public static final int float_widget_height=0x7f0800a7;
        public static final int float_widget_width=0x7f0800a6;
        public static final int float_window_height=0x7f0800c3;
        public static final int float_window_width=0x7f0800c2;
        public static final int folderClingMarginTop=0x7f080059;
        public static final int folder_cell_height=0x7f080064;
        public static final int folder_cell_width=0x7f080063;
        public static final int folder_height_gap=0x7f080082;
        public static final int folder_icon_padding_top=0x7f080065;
        public static final int folder_name_padding=0x7f080080;
        public static final int folder_padding=0x7f080083;
        public static final int folder_preview_padding=0x7f08007f;
        public static final int folder_preview_size=0x7f08004d;
        public static final int folder_width_gap=0x7f080081;
        public static final int four_grid_item_margin=0x7f080022;
        public static final int grid_item_bottom_margin=0x7f08001e;
        public static final int grid_item_bottom_margin_softkey=0x7f08001f;
        public static final int grid_item_top_margin=0x7f08001c;
        public static final int grid_item_top_margin_softkey=0x7f08001d;
        public static final int hotseat_cell_height=0x7f08002d;
        public static final int hotseat_cell_width=0x7f08002c;
        public static final int hotseat_height_gap=0x7f080067;
        public static final int hotseat_width_gap=0x7f080066;
        public static final int large_recents_app_icon_size=0x7f080004;
        public static final int large_recents_app_label_text_margin=0x7f080008;
        public static final int large_recents_app_label_text_size=0x7f080006;
        public static final int large_recents_height=0x7f080019;
        public static final int large_recents_thumbnail_height=0x7f080001;
        public static final int large_recents_thumbnail_width=0x7f080000;
        public static final int large_recents_width=0x7f080018;
        public static final int launch_bar_height=0x7f08009e;
        public static final int limit_size=0x7f0800c8;
        public static final int min_window_height=0x7f0800c5;
        public static final int moving_threadhold=0x7f0800be;
        public static final int nine_grid_item_margin=0x7f080020;
        public static final int one_grid_item_bottom_margin=0x7f080027;
        public static final int one_grid_item_bottom_margin_softkey=0x7f080028;
        public static final int one_grid_item_left_margin=0x7f080024;
        public static final int one_grid_item_top_margin=0x7f080025;
        public static final int one_grid_item_top_margin_softkey=0x7f080026;
        public static final int qsb_bar_height=0x7f08005e;
        public static final int qsb_bar_height_inset=0x7f08005d;
        public static final int qsb_padding_left=0x7f08005f;
        public static final int qsb_padding_right=0x7f080060;
        public static final int remove_all_background_height=0x7f080014;
        public static final int remove_all_image_margin=0x7f080016;
        public static final int remove_all_left_margin=0x7f080017;
        public static final int remove_all_text_size=0x7f080015;
        public static final int reveal_radius=0x7f08005c;
        public static final int scroll_mask_width=0x7f0800a0;
        public static final int scroll_zone=0x7f080072;
        public static final int search_bar_height=0x7f080061;
        public static final int shortcut_preview_padding_left=0x7f08007c;
        public static final int shortcut_preview_padding_right=0x7f08007d;
        public static final int shortcut_preview_padding_top=0x7f08007e;
        public static final int shortcut_widget_container_scaled_height=0x7f0800bb;
        public static final int shortcut_widget_container_scaled_width_land=0x7f0800bc;
        public static final int six_grid_item_margin=0x7f080021;
        public static final int small_recents_app_icon_size=0x7f080005;
        public static final int small_recents_app_label_text_margin=0x7f080009;
        public static final int small_recents_app_label_text_size=0x7f080007;
        public static final int small_recents_height=0x7f08001b;
        public static final int small_recents_thumbnail_height=0x7f080003;
        public static final int small_recents_thumbnail_width=0x7f080002;
        public static final int small_recents_width=0x7f08001a;
        public static final int status_bar_recents_app_description_text_size=0x7f08000a;
        public static final int status_bar_recents_app_icon_margin=0x7f080029;
        public static final int status_bar_recents_app_icon_translate_distance=0x7f080013;
        public static final int status_bar_recents_app_label_left_margin=0x7f080011;
        public static final int status_bar_recents_app_label_width=0x7f080010;
        public static final int status_bar_recents_item_margin=0x7f080012;
        public static final int status_bar_recents_right_glow_margin=0x7f08000d;
        public static final int status_bar_recents_scroll_fading_edge_length=0x7f08000c;
        public static final int status_bar_recents_text_description_padding=0x7f08000f;
        public static final int status_bar_recents_text_fading_edge_length=0x7f08000b;
        public static final int status_bar_recents_thumbnail_left_margin=0x7f08000e;
        public static final int title_bar_height=0x7f0800c4;
        public static final int title_bar_min_width=0x7f0800c6;
        public static final int toolbar_button_horizontal_padding=0x7f08002b;
        public static final int toolbar_button_vertical_padding=0x7f08002a;
        public static final int toolbar_external_icon_height=0x7f08006e;
        public static final int toolbar_external_icon_width=0x7f08006d;
        public static final int two_grid_item_margin=0x7f080023;
        public static final int workspace_bottom_padding=0x7f08003a;
        public static final int workspace_bottom_padding_acer_ui_style=0x7f0800c0;
        public static final int workspace_bottom_padding_land=0x7f080093;
        public static final int workspace_bottom_padding_port=0x7f080092;
        public static final int workspace_cell_height=0x7f08004f;
        public static final int workspace_cell_height_land=0x7f080055;
        public static final int workspace_cell_height_port=0x7f080056;
        public static final int workspace_cell_width=0x7f08004e;
        public static final int workspace_cell_width_land=0x7f080053;
        public static final int workspace_cell_width_port=0x7f080054;
        public static final int workspace_cell_width_port_small=0x7f080057;
        public static final int workspace_divider_padding_bottom=0x7f080032;
        public static final int workspace_divider_padding_left=0x7f08002f;
        public static final int workspace_divider_padding_right=0x7f080030;
        public static final int workspace_divider_padding_top=0x7f080031;
        public static final int workspace_height_gap=0x7f080051;
        public static final int workspace_height_gap_land=0x7f080096;
        public static final int workspace_height_gap_port=0x7f080097;
        public static final int workspace_icon_text_size=0x7f080069;
        public static final int workspace_left_padding=0x7f080037;
        public static final int workspace_left_padding_land=0x7f08008d;
        public static final int workspace_left_padding_port=0x7f08008c;
        public static final int workspace_max_gap=0x7f080062;
        public static final int workspace_overscroll_drawable_padding=0x7f080068;
        public static final int workspace_page_spacing=0x7f08002e;
        public static final int workspace_right_padding=0x7f080038;
        public static final int workspace_right_padding_land=0x7f08008f;
        public static final int workspace_right_padding_port=0x7f08008e;
        public static final int workspace_spring_loaded_page_spacing=0x7f08006a;
        public static final int workspace_top_padding=0x7f080039;
        public static final int workspace_top_padding_land=0x7f080091;
        public static final int workspace_top_padding_port=0x7f080090;
        public static final int workspace_width_gap=0x7f080050;
        public static final int workspace_width_gap_land=0x7f080094;
        public static final int workspace_width_gap_port=0x7f080095;
    }
    public static final class drawable {
        public static final int banner_icon_close_press=0x7f020000;
        public static final int bg_appwidget_error=0x7f020001;
        public static final int bg_float_menu=0x7f020002;
        public static final int bg_float_menu_mask_bottom=0x7f020003;
        public static final int bg_float_menu_mask_left=0x7f020004;
        public static final int bg_float_menu_mask_right=0x7f020005;
        public static final int bg_float_menu_mask_top=0x7f020006;
        public static final int bg_menu_bar=0x7f020007;
        public static final int bg_task_close=0x7f020008;
        public static final int bg_task_runing=0x7f020009;
        public static final int btn_common_normal=0x7f02000a;
        public static final int btn_common_press=0x7f02000b;
        public static final int btn_pip_close_n=0x7f02000c;
        public static final int btn_pip_close_p=0x7f02000d;
        public static final int btn_pip_expanded_n=0x7f02000e;
        public static final int btn_pip_expanded_p=0x7f02000f;
        public static final int btn_pip_fullscreen_n=0x7f020010;
        public static final int btn_pip_fullscreen_p=0x7f020011;
        public static final int btn_pip_minimize_n=0x7f020012;
        public static final int btn_pip_minimize_p=0x7f020013;
        public static final int btn_pip_settings_n=0x7f020014;
        public static final int btn_pip_settings_p=0x7f020015;
        public static final int close_button=0x7f020016;
        public static final int corner_button=0x7f020017;
        public static final int div_float=0x7f020018;
        public static final int div_menu_bar=0x7f020019;
        public static final int divider_menu_bar=0x7f02001a;
        public static final int expanded_button=0x7f02001b;
        public static final int float_app_menu_setting_background=0x7f02001c;
        public static final int homescreen_blue_strong_holo=0x7f02001d;
        public static final int hotseat_scrubber_holo=0x7f02001e;
        public static final int ic_common_cancel=0x7f02001f;
        public static final int ic_common_delete=0x7f020020;
        public static final int ic_common_remove_all=0x7f020021;
        public static final int ic_delete_text_float_n=0x7f020022;
        public static final int ic_delete_text_float_p=0x7f020023;
        public static final int ic_float_app_pressed=0x7f020024;
        public static final int ic_float_browser=0x7f020025;
        public static final int ic_float_done=0x7f020026;
        public static final int ic_float_hint=0x7f020027;
        public static final int ic_float_opend=0x7f020028;
        public static final int ic_float_setting=0x7f020029;
        public static final int ic_float_text=0x7f02002a;
        public static final int ic_launcher=0x7f02002b;
        public static final int ic_taskmanager=0x7f02002c;
        public static final int img_map_frame_n=0x7f02002d;
        public static final int img_map_frame_p=0x7f02002e;
        public static final int img_pip_bg=0x7f02002f;
        public static final int img_pip_bg_focus=0x7f020030;
        public static final int img_pip_frame_line=0x7f020031;
        public static final int launch_ap_button=0x7f020032;
        public static final int min_button=0x7f020033;
        public static final int outline_widget_preview=0x7f020034;
        public static final int overlay_task=0x7f020035;
        public static final int overscroll_glow_left=0x7f020036;
        public static final int overscroll_glow_right=0x7f020037;
        public static final int recents_thumbnail_bg=0x7f020038;
        public static final int recents_thumbnail_bg_press=0x7f020039;
        public static final int recents_thumbnail_fg=0x7f02003a;
        public static final int recents_thumbnail_no_press=0x7f02003b;
        public static final int remove_all_background=0x7f02003c;
        public static final int resize_button=0x7f02003d;
        public static final int setting_button=0x7f02003e;
        public static final int status_bar_background=0x7f02004b;
        public static final int status_bar_recents_app_thumbnail_background=0x7f02004c;
        public static final int status_bar_recents_background=0x7f02003f;
        public static final int tab_bg=0x7f020040;
        public static final int tab_selected=0x7f020041;
        public static final int tab_selected_focused=0x7f020042;
        public static final int tab_selected_pressed=0x7f020043;
        public static final int tab_selected_pressed_focused=0x7f020044;
        public static final int tab_unselected=0x7f020045;
        public static final int tab_unselected_focused=0x7f020046;
        public static final int tab_unselected_pressed=0x7f020047;
        public static final int tab_unselected_pressed_focused=0x7f020048;
        public static final int tab_widget_indicator_selector=0x7f020049;
        public static final int widget_preview_tile=0x7f02004a;
    }
    public static final class id {
        public static final int animation_buffer=0x7f0b0008;
        public static final int ap_icon=0x7f0b001c;
        public static final int app_custom_view=0x7f0b001f;
        public static final int app_icon=0x7f0b0025;
        public static final int app_label=0x7f0b0027;
        public static final int app_thumbnail=0x7f0b0024;
        public static final int app_thumbnail_image=0x7f0b0026;
        public static final int application_icon=0x7f0b0003;
        public static final int apps_customize_content=0x7f0b0004;
        public static final int apps_customize_pane=0x7f0b0017;
        public static final int apps_customize_pane_content=0x7f0b0007;
        public static final int close_button=0x7f0b001d;
        public static final int corner=0x7f0b0021;
        public static final int description=0x7f0b000f;
        public static final int divider=0x7f0b0015;
        public static final int done=0x7f0b0016;
        public static final int done_linearlayout=0x7f0b0012;
        public static final int drag_layer=0x7f0b000d;
        public static final int float_app_container=0x7f0b0019;
        public static final int floatapp_scrollview=0x7f0b0018;
        public static final int grid_layout=0x7f0b0033;
        public static final int horizontal=0x7f0b0001;
        public static final int launch_bar_linearlayout=0x7f0b000e;
        public static final int launch_bar_scrollview=0x7f0b0013;
        public static final int launchpad=0x7f0b001a;
        public static final int left_label=0x7f0b0028;
        public static final int market_button=0x7f0b0006;
        public static final int my_text=0x7f0b0002;
        public static final int paged_view_indicator=0x7f0b0009;
        public static final int pip_container=0x7f0b0020;
        public static final int recent_item=0x7f0b0023;
        public static final int recents_bg_protect=0x7f0b002b;
        public static final int recents_container=0x7f0b0032;
        public static final int recents_no_apps=0x7f0b0034;
        public static final int recents_no_apps_text=0x7f0b0022;
        public static final int recents_root=0x7f0b002a;
        public static final int remove_all_image=0x7f0b002d;
        public static final int remove_all_layout=0x7f0b002c;
        public static final int remove_all_text=0x7f0b002e;
        public static final int remove_zone=0x7f0b0010;
        public static final int right_label=0x7f0b0029;
        public static final int shortcut_container=0x7f0b0014;
        public static final int tabs_container=0x7f0b0005;
        public static final int task_manager_image=0x7f0b0030;
        public static final int task_manager_layout=0x7f0b002f;
        public static final int task_manager_text=0x7f0b0031;
        public static final int title_bar=0x7f0b001b;
        public static final int title_switch_button=0x7f0b001e;
        public static final int uninstall_zone=0x7f0b0011;
        public static final int vertical=0x7f0b0000;
        public static final int widget_dims=0x7f0b000c;
        public static final int widget_name=0x7f0b000b;
        public static final int widget_preview=0x7f0b000a;
    }
    public static final class integer {
        public static final int DEFAULT_SCREEN=0x7f070034;
        public static final int SCREEN_COUNT=0x7f070033;
        public static final int all_screens_activate_boundary=0x7f070038;
        public static final int apps_customize_cling_focused_x=0x7f070004;
        public static final int apps_customize_cling_focused_y=0x7f070005;
        public static final int apps_customize_maxCellCountX=0x7f07002a;
        public static final int apps_customize_maxCellCountY=0x7f07002b;
        public static final int apps_customize_widget_cell_count_x=0x7f070002;
        public static final int apps_customize_widget_cell_count_y=0x7f070003;
        public static final int cell_count_x=0x7f070023;
        public static final int cell_count_x_small=0x7f070025;
        public static final int cell_count_y=0x7f070024;
        public static final int cell_count_y_small=0x7f070026;
        public static final int config_allAppsBatchLoadDelay=0x7f070014;
        /** The number of icons to batch. While going through the main AllApps icons list, the
     data structure is partitioned into smaller lists for background loading */
        public static final int config_allAppsBatchSize=0x7f070015;
        public static final int config_appsCustomizeDragSlopeThreshold=0x7f070013;
        public static final int config_appsCustomizeFadeInTime=0x7f07000d;
        public static final int config_appsCustomizeFadeOutTime=0x7f07000e;
        public static final int config_appsCustomizeSpringLoadedBgAlpha=0x7f070007;
        public static final int config_appsCustomizeWorkspaceAnimationStagger=0x7f070010;
        public static final int config_appsCustomizeWorkspaceShrinkTime=0x7f07000f;
        public static final int config_appsCustomizeZoomInTime=0x7f07000a;
        public static final int config_appsCustomizeZoomOutTime=0x7f07000b;
        public static final int config_appsCustomizeZoomScaleFactor=0x7f07000c;
        public static final int config_cameraDistance=0x7f07001f;
        public static final int config_dragFadeOutAlpha=0x7f07001d;
        public static final int config_dragFadeOutDuration=0x7f07001e;
        public static final int config_dragOutlineFadeTime=0x7f070017;
        public static final int config_dragOutlineMaxAlpha=0x7f070018;
        public static final int config_dragViewExtraPixels=0x7f070035;
        public static final int config_dropAnimMaxDist=0x7f07001c;
        public static final int config_dropAnimMaxDist1=0x7f07002f;
        public static final int config_dropAnimMaxDuration=0x7f07001a;
        public static final int config_dropAnimMinDuration=0x7f070019;
        public static final int config_dropAnimMinDuration1=0x7f07002d;
        public static final int config_dropTargetBgTransitionDuration=0x7f070016;
        public static final int config_flingToDeleteMinVelocity=0x7f070006;
        public static final int config_flingToDeleteMinVelocity1=0x7f07002c;
        public static final int config_folderAnimDuration=0x7f07001b;
        public static final int config_folderAnimDuration1=0x7f07002e;
        public static final int config_fromAllPagesToWorkspaceUnshrinkTime=0x7f070036;
        public static final int config_fromWorkspaceToAllPagesZoomTime=0x7f070037;
        public static final int config_recent_item_min_alpha=0x7f070000;
        public static final int config_tabTransitionDuration=0x7f070012;
        public static final int config_workspaceAppsCustomizeAnimationStagger=0x7f070011;
        public static final int config_workspaceSpringLoadShrinkPercentage=0x7f070009;
        public static final int config_workspaceUnshrinkTime=0x7f070008;
        public static final int default_auto_scrolling=0x7f070032;
        public static final int default_cycle_scrolling=0x7f070031;
        public static final int default_transition_effect=0x7f070030;
        public static final int folder_max_count_x=0x7f070020;
        public static final int folder_max_count_y=0x7f070021;
        public static final int folder_max_num_items=0x7f070022;
        public static final int hotseat_all_apps_index=0x7f070028;
        public static final int hotseat_cell_count=0x7f070027;
        public static final int hotseat_item_scale_percentage=0x7f070029;
        public static final int status_bar_recents_bg_gradient_degrees=0x7f070001;
    }
    public static final class layout {
        public static final int ap_textview=0x7f030000;
        public static final int application=0x7f030001;
        public static final int apps_customize_application=0x7f030002;
        public static final int apps_customize_pane=0x7f030003;
        public static final int apps_customize_widget=0x7f030004;
        public static final int apps_icon=0x7f030005;
        public static final int appwidget_error=0x7f030006;
        public static final int float_widget_activity=0x7f030007;
        public static final int floatapp_list=0x7f030008;
        public static final int main_recent_panel=0x7f030009;
        public static final int market_button=0x7f03000a;
        public static final int pip_custom_window=0x7f03000b;
        public static final int pip_window=0x7f03000c;
        public static final int scroll_indicator=0x7f03000d;
        public static final int status_bar_no_recent_apps=0x7f03000e;
        public static final int status_bar_recent_item=0x7f03000f;
        public static final int status_bar_recent_panel=0x7f030010;
        public static final int system_bar_no_recent_apps=0x7f030011;
        public static final int tab_widget_indicator=0x7f030012;
    }
    public static final class plurals {
        public static final int status_bar_accessibility_recent_apps=0x7f0c0000;
    }
    public static final class string {
        public static final int accessibility_desc_recent_apps=0x7f0a0010;
        public static final int accessibility_recents_item_dismissed=0x7f0a0011;
        public static final int action_settings=0x7f0a0009;
        public static final int app_label=0x7f0a000c;
        public static final int app_name=0x7f0a0012;
        public static final int default_scroll_format=0x7f0a000a;
        public static final int description=0x7f0a0006;
        public static final int floatapp_tab=0x7f0a0007;
        public static final int gadget_error_text=0x7f0a0003;
        public static final int group_applications=0x7f0a0000;
        public static final int more_float_apps=0x7f0a0008;
        public static final int remove=0x7f0a0005;
        public static final int remove_all=0x7f0a000e;
        public static final int status_bar_no_recent_apps=0x7f0a000d;
        public static final int task_manager=0x7f0a000f;
        public static final int title_select_application=0x7f0a0001;
        public static final int uninstall=0x7f0a0004;
        public static final int widget_dims_format=0x7f0a000b;
        public static final int widgets_tab_label=0x7f0a0002;
    }
    public static final class style {
        public static final int AllPagesScreen=0x7f090004;
        public static final int Animation_RecentsActivity=0x7f090006;
        public static final int AppBaseTheme=0x7f090007;
        public static final int AppTheme=0x7f090008;
        public static final int AppsCustomize=0x7f090001;
        public static final int BubbleTextView=0x7f090003;
        public static final int Float_icon=0x7f090000;
        public static final int RecentsStyle=0x7f090005;
        public static final int TabIndicator=0x7f090002;
    }
    public static final class styleable {
        public static final int[] AppsCustomizePagedView={
    0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c,
    0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020
    };
        public static final int AppsCustomizePagedView_clingFocusedX=0x00000006;
        public static final int AppsCustomizePagedView_clingFocusedY=0x00000007;
        public static final int AppsCustomizePagedView_maxAppCellCountX=0x00000000;
        public static final int AppsCustomizePagedView_maxAppCellCountY=0x00000001;
        public static final int AppsCustomizePagedView_widgetCellHeightGap=0x00000003;
        public static final int AppsCustomizePagedView_widgetCellWidthGap=0x00000002;
        public static final int AppsCustomizePagedView_widgetCountX=0x00000004;
        public static final int AppsCustomizePagedView_widgetCountY=0x00000005;
        public static final int[] CellLayout={
    0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008,
    0x7f010009, 0x7f01000a, 0x7f01000b
    };
        /**  CellLayout specific attributes 
         */
        public static final int CellLayout_cellCountX=0x00000000;
        public static final int CellLayout_cellCountY=0x00000001;
        public static final int CellLayout_cellHeight=0x00000003;
        public static final int CellLayout_cellWidth=0x00000002;
        public static final int CellLayout_heightGap=0x00000005;
        public static final int CellLayout_maxGap=0x00000006;
        public static final int CellLayout_widthGap=0x00000004;
        public static final int[] Cling={
    0x7f010003
    };
        /**  ClingView specific attributes 
         */
        public static final int Cling_drawIdentifier=0x00000000;
        public static final int[] CustomClingText={
    
    };
        public static final int[] CustomClingTitleText={
    
    };
        /**  DrawableStateProxyView specific attributes 
         */
        public static final int[] DrawableStateProxyView={
    0x7f010002
    };
        public static final int DrawableStateProxyView_sourceViewId=0x00000000;
        public static final int[] Extra={
    0x7f01002c, 0x7f01002d
    };
        public static final int Extra_key=0x00000000;
        public static final int Extra_value=0x00000001;
        public static final int[] Favorite={
    0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024,
    0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028,
    0x7f010029, 0x7f01002a, 0x7f01002b
    };
        public static final int Favorite_className=0x00000000;
        public static final int Favorite_container=0x00000002;
        public static final int Favorite_icon=0x00000008;
        public static final int Favorite_packageName=0x00000001;
        public static final int Favorite_screen=0x00000003;
        public static final int Favorite_spanX=0x00000006;
        public static final int Favorite_spanY=0x00000007;
        public static final int Favorite_title=0x00000009;
        public static final int Favorite_uri=0x0000000a;
        public static final int Favorite_x=0x00000004;
        public static final int Favorite_y=0x00000005;
        /**  HandleView specific attributes 
         */
        public static final int[] HandleView={
    0x7f010001
    };
        public static final int HandleView_direction=0x00000000;
        /**  HolographicLinearLayout specific attributes 
         */
        public static final int[] HolographicLinearLayout={
    0x7f01000f
    };
        public static final int HolographicLinearLayout_sourceImageViewId=0x00000000;
        public static final int[] Hotseat={
    0x7f010005, 0x7f010006
    };
        public static final int Hotseat_cellCountX=0x00000000;
        /**  Hotseat specific attributes (the attributes defined in CellLayout are used as well).
     */
        public static final int Hotseat_cellCountY=0x00000001;
        public static final int[] MotaUpdate={
    0x7f010037, 0x7f010038, 0x7f010039, 0x7f01003a
    };
        public static final int MotaUpdate_newClassName=0x00000003;
        public static final int MotaUpdate_newPackageName=0x00000002;
        public static final int MotaUpdate_oldClassName=0x00000001;
        /**  MotaUpdate specific attributes 
         */
        public static final int MotaUpdate_oldPackageName=0x00000000;
        public static final int[] PagedView={
    0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013,
    0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017,
    0x7f010018
    };
        public static final int PagedView_pageLayoutHeightGap=0x00000001;
        public static final int PagedView_pageLayoutPaddingBottom=0x00000003;
        public static final int PagedView_pageLayoutPaddingLeft=0x00000004;
        public static final int PagedView_pageLayoutPaddingRight=0x00000005;
        public static final int PagedView_pageLayoutPaddingTop=0x00000002;
        public static final int PagedView_pageLayoutWidthGap=0x00000000;
        public static final int PagedView_pageSpacing=0x00000006;
        public static final int PagedView_scrollIndicatorPaddingLeft=0x00000007;
        public static final int PagedView_scrollIndicatorPaddingRight=0x00000008;
        public static final int[] RecentsPanelView={
    0x7f010000
    };
        /**  RecentsPanelView specific attributes 
         */
        public static final int RecentsPanelView_recentItemLayout=0x00000000;
        public static final int[] Scene={
    0x7f010031
    };
        /**  Scene class specific attributes 
         */
        public static final int Scene_scene=0x00000000;
        public static final int[] StrokedTextView={
    0x7f01000c, 0x7f01000d, 0x7f01000e
    };
        /**  StrokedTextView specific attributes 
         */
        public static final int StrokedTextView_strokeColor=0x00000000;
        public static final int StrokedTextView_strokeTextColor=0x00000001;
        public static final int StrokedTextView_strokeWidth=0x00000002;
        public static final int[] TopPackage={
    0x7f01002e, 0x7f01002f, 0x7f010030
    };
        public static final int TopPackage_topClassName=0x00000001;
        public static final int TopPackage_topOrder=0x00000002;
        public static final int TopPackage_topPackageName=0x00000000;
        public static final int[] UnreadShortcut={
    0x7f010033, 0x7f010034, 0x7f010035, 0x7f010036
    };
        public static final int UnreadShortcut_unreadClassName=0x00000001;
        public static final int UnreadShortcut_unreadKey=0x00000002;
        public static final int UnreadShortcut_unreadPackageName=0x00000000;
        public static final int UnreadShortcut_unreadType=0x00000003;
        public static final int[] Wallpaper={
    0x7f010032
    };
        /** wallpaper */
        public static final int Wallpaper_wallpaper=0x00000000;
        public static final int[] Workspace={
    0x7f010004, 0x7f010005, 0x7f010006
    };
        public static final int Workspace_cellCountX=0x00000001;
        public static final int Workspace_cellCountY=0x00000002;
        public static final int Workspace_defaultScreen=0x00000000;
    }
}
