package com.belvoria.dialog;

public final class R {
   public static final class anim {
      public static final int dialog_in_from_bottom = 2130968602;
      public static final int dialog_in_from_top = 2130968603;
      public static final int dialog_out_from_bottom = 2130968604;
      public static final int dialog_out_from_top = 2130968605;
   }

   public static final class color {
      public static final int d_dialog_bg = 2131558647;
      public static final int d_dialog_btn_sure_btn_upcolor = 2131558648;
      public static final int d_dialog_btn_txt_downcolor = 2131558649;
      public static final int d_dialog_btn_txt_upcolor = 2131558650;
      public static final int d_dialog_button_down = 2131558651;
      public static final int d_divider_default = 2131558652;
      public static final int d_edit_bottom_line_co_up = 2131558653;
      public static final int d_title_end_color = 2131558654;
      public static final int d_title_start_color = 2131558655;
      public static final int d_white = 2131558656;
      public static final int dialong_title_divider_color = 2131558670;
      public static final int title_color = 2131558789;
   }

   public static final class drawable {
      public static final int dialog_selector_dialog_button_color = 2130837849;
      public static final int dialog_selector_dialog_button_surecolor = 2130837850;
      public static final int dialog_selector_dialog_left_button = 2130837851;
      public static final int dialog_selector_dialog_right_button = 2130837852;
      public static final int dialog_selector_dialog_single_button = 2130837853;
      public static final int dialog_selector_edit_bg_color = 2130837854;
      public static final int dialog_shape_button_left_down = 2130837855;
      public static final int dialog_shape_button_left_up = 2130837856;
      public static final int dialog_shape_button_right_down = 2130837857;
      public static final int dialog_shape_button_right_up = 2130837858;
      public static final int dialog_shape_button_single_down = 2130837859;
      public static final int dialog_shape_button_single_up = 2130837860;
      public static final int dialog_shape_dialog_bg = 2130837861;
      public static final int dialog_shape_dialog_bg_common = 2130837862;
      public static final int dialog_shape_eidt_bg_down = 2130837863;
      public static final int dialog_shape_eidt_bg_up = 2130837864;
      public static final int dialog_shape_list_title_bg = 2130837865;
      public static final int dialog_shape_title_bg = 2130837866;
      public static final int dialog_shape_title_bg_common = 2130837867;
      public static final int dialog_shape_title_bg_common_nobottom = 2130837868;
   }

   public static final class id {
      public static final int btnContainer = 2131625186;
      public static final int cancelBtn = 2131623941;
      public static final int contentEv = 2131625185;
      public static final int contentTv = 2131625189;
      public static final int dividerV = 2131625187;
      public static final int list = 2131624529;
      public static final int okBtn = 2131623951;
      public static final int prtView134 = 2131626476;
      public static final int title_divier = 2131625188;
      public static final int titleView = 2131624094;
   }

   public static final class layout {
      public static final int c_dialog_edit = 2130903243;
      public static final int c_dialog_list = 2130903244;
      public static final int c_dialog_text = 2130903245;
      public static final int dialog_root = 2130903314;
      public static final int p_dialog_cont = 2130903565;
      public static final int pviw_root = 2130903584;
   }

   public static final class style {
      public static final int bottom_show_animation = 2131362153;
      public static final int dialog_divide_line = 2131362169;
      public static final int mydialog = 2131362207;
      public static final int top_show_animation = 2131362240;
   }
}
