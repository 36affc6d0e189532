/*
 * Builds a fault-check catalogue in which each fault group, identified by an id in steps of 1000,
 * owns a fixed set of item indices from 0 to 11. initGroupById packs a group's localized title and
 * item indices into a CarCheckGroup. getItemName and getItemContent then turn each of those
 * indices into its name and its tip text. All three switch tables share one index space, so adding
 * or moving an item means editing each of them. CURRENT_GROUP gives six of the seven group ids in
 * a fixed order.
 */
package com.dralanix.xdsplugin.base;

import android.content.res.Resources;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.util.LogUtil;

public class InspectionInfo {

    /**
     * String.valueOf on a Class uses its toString, so this tag reads "class " plus the full class
     * name and then "_DEBUG". HiLinkUtil's tag uses the simple name instead.
     */
    private static final String TAG = String.valueOf(InspectionInfo.class) + "_DEBUG";

    public static final int MAX_LEN = 64;

    /**
     * TORQUE is the one GROUP id left out, so its items 2 and 3 belong to none of the groups
     * listed here.
     */
    public static final int[] CURRENT_GROUP = {
            GROUP.BRAKING,
            GROUP.MOTOR,
            GROUP.BATTERY,
            GROUP.CONTROLLER,
            GROUP.ACCELERATOR,
            GROUP.INSTRUMENT
    };

    /**
     * These ids are the only values initGroupById accepts; any other id makes it return null.
     */
    public static final class GROUP {

        /**
         * 大类故障: 制动系统
         */
        public static final int BRAKING = 1000;

        /**
         * 大类故障: 电机
         */
        public static final int MOTOR = 2000;

        /**
         * 大类故障: 扭矩传感器
         */
        public static final int TORQUE = 3000;

        /**
         * 大类故障: 蓄电池
         */
        public static final int BATTERY = 4000;

        /**
         * 大类故障: 控制器
         */
        public static final int CONTROLLER = 5000;

        /**
         * 大类故障: 油门
         */
        public static final int ACCELERATOR = 6000;

        /**
         * 大类故障: 仪表
         */
        public static final int INSTRUMENT = 7000;

    }// end of class GROUP


    /**
     * Returns null for an unknown id, so callers must check the result. For example, MOTOR (2000)
     * builds a group titled chk_group_motor with items {4, 6}. getItemName then names those items
     * motor_hall_fault and motor_over_temperature.
     */
    public static CarCheckGroup initGroupById(Resources resources, int groupId) {

        CarCheckGroup carCheckGroup = null;
        String groupTitle;
        int[] groupItems;
        switch (groupId) {

            // Across the seven cases, each item index from 0 to 11 appears in exactly one group.
            case GROUP.BRAKING:
                groupTitle = resources.getString(R.string.chk_group_braking);
                groupItems = new int[]{0};
                break;

            case GROUP.MOTOR:
                groupTitle = resources.getString(R.string.chk_group_motor);
                groupItems = new int[]{4, 6};
                break;

            case GROUP.TORQUE:
                groupTitle = resources.getString(R.string.chk_group_torque);
                groupItems = new int[]{2, 3};
                break;

            case GROUP.BATTERY:
                groupTitle = resources.getString(R.string.chk_group_battery);
                groupItems = new int[]{10, 11};
                break;

            case GROUP.CONTROLLER:
                groupTitle = resources.getString(R.string.chk_group_controller);
                groupItems = new int[]{5, 7};
                break;

            case GROUP.ACCELERATOR:
                groupTitle = resources.getString(R.string.chk_group_accelerator);
                groupItems = new int[]{1};
                break;

            case GROUP.INSTRUMENT:
                groupTitle = resources.getString(R.string.chk_group_instrument);
                groupItems = new int[]{8, 9};
                break;

            // Leaving both values null skips the CarCheckGroup construction below, so the method
            // returns null.
            default:
                groupTitle = null;
                groupItems = null;
                LogUtil.writeLog(TAG, "received unknown carCheckGroupId.(" + groupId + ")[★]");
                break;

        }// end of switch

        if (null != groupTitle && null != groupItems) {
            carCheckGroup = new CarCheckGroup(groupId, groupTitle, groupItems);
        }

        return carCheckGroup;
    }


    /**
     * Returns the localized name for an item index from 0 to 11. An unknown index is logged, and
     * it and any lookup exception both return "" rather than null.
     */
    public static String getItemName(Resources res, int index) {

        String value = "";
        try {
            switch (index) {

                case 0:
                    value = res.getString(R.string.chk_item_braking_alarm);
                    break;

                case 1:
                    value = res.getString(R.string.chk_item_speed_control_handle);
                    break;

                case 2:
                    value = res.getString(R.string.chk_item_torque_base_point);
                    break;

                case 3:
                    value = res.getString(R.string.chk_item_torque_signal_fault);
                    break;

                case 4:
                    value = res.getString(R.string.chk_item_motor_hall_fault);
                    break;

                case 5:
                    value = res.getString(R.string.chk_item_controller_over_temperature);
                    break;

                case 6:
                    value = res.getString(R.string.chk_item_motor_over_temperature);
                    break;

                case 7:
                    value = res.getString(R.string.chk_item_controller_fault);
                    break;

                case 8:
                    value = res.getString(R.string.chk_item_instrument_ctrl_communication);
                    break;

                case 9:
                    value = res.getString(R.string.chk_item_instrument_btr_communication);
                    break;

                case 10:
                    value = res.getString(R.string.chk_item_low_power_alarm);
                    break;

                case 11:
                    value = res.getString(R.string.chk_item_battery_over_temperature);
                    break;

                default:
                    LogUtil.writeLog(TAG, "received unknown inspection index." +
                            "(" + index + ")[★]");
                    break;

            }// end of switch
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
        return value;

    }// end of getItemName()


    /**
     * Translates an item index into a TopTipManager tip code and passes forListItem through
     * unchanged. The codes do not follow index order: index 0 uses 104 and index 10 uses 101. A
     * new item therefore needs a case here, a case in getItemName and a place in an initGroupById
     * group.
     */
    public static String getItemContent(Resources res, int index, boolean forListItem) {

        String value = "";
        try {
            switch (index) {

                case 0:
                    value = TopTipManager.getTipContent
                            (res, 104, forListItem);
                    break;

                case 1:
                    value = TopTipManager.getTipContent
                            (res, 112, forListItem);
                    break;

                case 2:
                    value = TopTipManager.getTipContent
                            (res, 107, forListItem);
                    break;

                case 3:
                    value = TopTipManager.getTipContent
                            (res, 108, forListItem);
                    break;

                case 4:
                    value = TopTipManager.getTipContent
                            (res, 105, forListItem);
                    break;

                case 5:
                    value = TopTipManager.getTipContent
                            (res, 111, forListItem);
                    break;

                case 6:
                    value = TopTipManager.getTipContent
                            (res, 106, forListItem);
                    break;

                case 7:
                    value = TopTipManager.getTipContent
                            (res, 110, forListItem);
                    break;

                case 8:
                    value = TopTipManager.getTipContent
                            (res, 113, forListItem);
                    break;

                case 9:
                    value = TopTipManager.getTipContent
                            (res, 114, forListItem);
                    break;

                case 10:
                    value = TopTipManager.getTipContent
                            (res, 101, forListItem);
                    break;

                case 11:
                    value = TopTipManager.getTipContent
                            (res, 109, forListItem);
                    break;

                // An unknown index, like a thrown exception, yields the empty string.
                default:
                    LogUtil.writeLog(TAG, "received unknown inspection index." +
                            "(" + index + ")[★]");
                    break;

            }// end of switch
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
        return value;

    }// end of getItemContent()


}// end of class
