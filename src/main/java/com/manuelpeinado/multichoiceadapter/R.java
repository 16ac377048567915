package com.manuelpeinado.multichoiceadapter;

public final class R {
    public static final class attr {
        public static final int itemClickInActionMode = 2130772137;
        public static final int checkableImageViewStyle = 2130772139;
        public static final int multiChoiceAdapterStyle = 2130772138;
    }
    public static final class color {
        public static final int mca__holo_blue_light_transparent = 2131165234;
        public static final int mca__list_item_bg_pressed = 2131165237;
        public static final int mca__list_item_bg_checked = 2131165236;
        public static final int mca__list_item_bg_normal = 2131165235;
        public static final int mca__holo_blue_light = 2131165233;
    }
    public static final class drawable {
        public static final int mca__grid_item_fg_pressed = 2130837587;
        public static final int mca__list_item_selector = 2130837588;
        public static final int mca__gallery_selector = 2130837586;
    }
    public static final class id {
        public static final int openItem = 2131361822;
        public static final int selectItem = 2131361823;
    }
    public static final class layout {
        public static final int mca__simple_list_item_checkable_2 = 2130903079;
        public static final int mca__simple_list_item_checkable_1 = 2130903078;
    }
    public static final class style {
        public static final int MultiChoiceAdapter_DefaultSelectedItemStyle = 2131493099;
        public static final int MultiChoiceAdapter_DefaultCheckableImageViewStyle = 2131493100;
    }
    public static final class styleable {
        public static final int[] CheckableImageView = {
            0x01010109,
        };
        public static final int[] MultiChoiceAdapter = {
            0x7f0100a9,
        };
        public static final int CheckableImageView_android_foreground = 0;
        public static final int MultiChoiceAdapter_itemClickInActionMode = 0;
    }
    public static final class dimen {
        public static final int mca__listPreferredItemPaddingLeft = 2131230763;
    }
    public static final class plurals {
        public static final int selected_items = 2131558400;
    }
}
