/*
 * Defines the performance flows and, for each flow, a table from a measuring-point key to a small
 * integer slot. Each enum constant owns its own HashMap, which stays empty until loadPointMap (or,
 * for OS, loadPointMap with a sub-index) fills it. getPointMapKeyData and isExistPointMapKey then
 * read that table. A flow is identified by its ordinal, the string constants below are the keys
 * the tables use, and the OS_SUB_INDEX constants give OS API calls their base slot, three slots
 * per call.
 */
package net.talveren.asdk.core.analytics.performance;

import java.util.HashMap;
import java.util.Map;

public class PerformanceIndexMap {

    /**
     * Each enum constant is a single shared instance, so each flow's point map is one table for
     * the whole process, filled in place and never cleared here.
     */
    public static enum PerformanceFlowIndex {
        /**
         * Slots 0 to 6 in order: popup start, URL load start, error and end, post start, dismiss,
         * cancel.
         */
        LOGIN {
            @Override
            public void loadPointMap() {
                mPointMap.put(INDEX_KEY_POPUP_START, 0);
                mPointMap.put(INDEX_KEY_URL_LOAD_START, 1);
                mPointMap.put(INDEX_KEY_URL_LOAD_ERROR, 2);
                mPointMap.put(INDEX_KEY_URL_LOAD_END, 3);
                mPointMap.put(INDEX_KEY_POST_START, 4);
                mPointMap.put(INDEX_KEY_DISMISS, 5);
                mPointMap.put(INDEX_KEY_CANCEL, 6);
            }
        },
        /**
         * Uses the same keys and slots 0 to 6 as LOGIN, but its flow index is 1 instead of 0.
         */
        INVITE {
            @Override
            public void loadPointMap() {
                mPointMap.put(INDEX_KEY_POPUP_START, 0);
                mPointMap.put(INDEX_KEY_URL_LOAD_START, 1);
                mPointMap.put(INDEX_KEY_URL_LOAD_ERROR, 2);
                mPointMap.put(INDEX_KEY_URL_LOAD_END, 3);
                mPointMap.put(INDEX_KEY_POST_START, 4);
                mPointMap.put(INDEX_KEY_DISMISS, 5);
                mPointMap.put(INDEX_KEY_CANCEL, 6);
            }
        },
        /**
         * Uses the same seven-slot layout as LOGIN, with flow index 2.
         */
        SHARE {
            @Override
            public void loadPointMap() {
                mPointMap.put(INDEX_KEY_POPUP_START, 0);
                mPointMap.put(INDEX_KEY_URL_LOAD_START, 1);
                mPointMap.put(INDEX_KEY_URL_LOAD_ERROR, 2);
                mPointMap.put(INDEX_KEY_URL_LOAD_END, 3);
                mPointMap.put(INDEX_KEY_POST_START, 4);
                mPointMap.put(INDEX_KEY_DISMISS, 5);
                mPointMap.put(INDEX_KEY_CANCEL, 6);
            }
        },
        /**
         * Uses the same seven-slot layout as LOGIN, with flow index 3.
         */
        REQUEST {
            @Override
            public void loadPointMap() {
                mPointMap.put(INDEX_KEY_POPUP_START, 0);
                mPointMap.put(INDEX_KEY_URL_LOAD_START, 1);
                mPointMap.put(INDEX_KEY_URL_LOAD_ERROR, 2);
                mPointMap.put(INDEX_KEY_URL_LOAD_END, 3);
                mPointMap.put(INDEX_KEY_POST_START, 4);
                mPointMap.put(INDEX_KEY_DISMISS, 5);
                mPointMap.put(INDEX_KEY_CANCEL, 6);
            }
        },
        /**
         * Adds goto_deposit at slot 7 after the seven shared slots, for eight keys, with flow
         * index 4.
         */
        PAYMENT {
            @Override
            public void loadPointMap() {
                mPointMap.put(INDEX_KEY_POPUP_START, 0);
                mPointMap.put(INDEX_KEY_URL_LOAD_START, 1);
                mPointMap.put(INDEX_KEY_URL_LOAD_ERROR, 2);
                mPointMap.put(INDEX_KEY_URL_LOAD_END, 3);
                mPointMap.put(INDEX_KEY_POST_START, 4);
                mPointMap.put(INDEX_KEY_DISMISS, 5);
                mPointMap.put(INDEX_KEY_CANCEL, 6);
                mPointMap.put(INDEX_KEY_GOTO_DEPOSIT, 7);
            }
        },
        /**
         * Overrides neither loadPointMap, so the empty base methods run and its map stays empty.
         * getPointMapKeyData throws for any key here, and isExistPointMapKey returns false.
         */
        PAYMENT_DEPOSIT_IAP {
        },
        /**
         * Has no post_start, so dismiss and cancel move down to slots 4 and 5 and the deposit
         * start, error and end keys take 6 to 8. The same key can therefore hold different slots
         * in different flows.
         */
        PAYMENT_DEPOSIT_IAB {
            @Override
            public void loadPointMap() {
                mPointMap.put(INDEX_KEY_POPUP_START, 0);
                mPointMap.put(INDEX_KEY_URL_LOAD_START, 1);
                mPointMap.put(INDEX_KEY_URL_LOAD_ERROR, 2);
                mPointMap.put(INDEX_KEY_URL_LOAD_END, 3);
                mPointMap.put(INDEX_KEY_DISMISS, 4);
                mPointMap.put(INDEX_KEY_CANCEL, 5);
                mPointMap.put(INDEX_KEY_DEPOSIT_START, 6);
                mPointMap.put(INDEX_KEY_DEPOSIT_ERROR, 7);
                mPointMap.put(INDEX_KEY_DEPOSIT_END, 8);
            }
        },
        /**
         * Also has no post_start: dismiss is 4 and cancel is 5, then contact start takes 6 and
         * history start takes 7.
         */
        PAYMENT_HISTORY {
            @Override
            public void loadPointMap() {
                mPointMap.put(INDEX_KEY_POPUP_START, 0);
                mPointMap.put(INDEX_KEY_URL_LOAD_START, 1);
                mPointMap.put(INDEX_KEY_URL_LOAD_ERROR, 2);
                mPointMap.put(INDEX_KEY_URL_LOAD_END, 3);
                mPointMap.put(INDEX_KEY_DISMISS, 4);
                mPointMap.put(INDEX_KEY_CANCEL, 5);
                mPointMap.put(INDEX_KEY_CONTACT_START, 6);
                mPointMap.put(INDEX_KEY_HISTORY_START, 7);
            }
        },
        /**
         * Uses the same seven-slot layout as LOGIN, with flow index 8.
         */
        UPGRADE {
            @Override
            public void loadPointMap() {
                mPointMap.put(INDEX_KEY_POPUP_START, 0);
                mPointMap.put(INDEX_KEY_URL_LOAD_START, 1);
                mPointMap.put(INDEX_KEY_URL_LOAD_ERROR, 2);
                mPointMap.put(INDEX_KEY_URL_LOAD_END, 3);
                mPointMap.put(INDEX_KEY_POST_START, 4);
                mPointMap.put(INDEX_KEY_DISMISS, 5);
                mPointMap.put(INDEX_KEY_CANCEL, 6);
            }
        },
        /**
         * Uses the same seven-slot layout as LOGIN, with flow index 9.
         */
        LOGOUT {
            @Override
            public void loadPointMap() {
                mPointMap.put(INDEX_KEY_POPUP_START, 0);
                mPointMap.put(INDEX_KEY_URL_LOAD_START, 1);
                mPointMap.put(INDEX_KEY_URL_LOAD_ERROR, 2);
                mPointMap.put(INDEX_KEY_URL_LOAD_END, 3);
                mPointMap.put(INDEX_KEY_POST_START, 4);
                mPointMap.put(INDEX_KEY_DISMISS, 5);
                mPointMap.put(INDEX_KEY_CANCEL, 6);
            }
        },
        /**
         * Opens with dashboard_start instead of popup_start and has the largest table: eleven keys
         * in slots 0 to 10, adding goto_notificationboard, goto_um, select_subnavi, select_um_item
         * and the view push and pop keys.
         */
        DASHBOARD {
            @Override
            public void loadPointMap() {
                mPointMap.put(INDEX_KEY_DASHBOARD_START, 0);
                mPointMap.put(INDEX_KEY_URL_LOAD_START, 1);
                mPointMap.put(INDEX_KEY_URL_LOAD_ERROR, 2);
                mPointMap.put(INDEX_KEY_URL_LOAD_END, 3);
                mPointMap.put(INDEX_KEY_DISMISS, 4);
                mPointMap.put(INDEX_KEY_GOTO_NOTIFICATIONBOARD, 5);
                mPointMap.put(INDEX_KEY_GOTO_UM, 6);
                mPointMap.put(INDEX_KEY_SELECT_SUBNAVI, 7);
                mPointMap.put(INDEX_KEY_SELECT_UM_ITEM, 8);
                mPointMap.put(INDEX_KEY_START_PUSH_VIEW, 9);
                mPointMap.put(INDEX_KEY_START_POP_VIEW, 10);
            }
        },
        /**
         * Six keys: um_start at 0, the URL load trio at 1 to 3, dismiss at 4 and launch_nativeapp
         * at 5.
         */
        DASHBOARD_UM {
            @Override
            public void loadPointMap() {
                mPointMap.put(INDEX_KEY_UM_START, 0);
                mPointMap.put(INDEX_KEY_URL_LOAD_START, 1);
                mPointMap.put(INDEX_KEY_URL_LOAD_ERROR, 2);
                mPointMap.put(INDEX_KEY_URL_LOAD_END, 3);
                mPointMap.put(INDEX_KEY_DISMISS, 4);
                mPointMap.put(INDEX_KEY_LAUNCH_NATIVEAPP, 5);
            }
        },
        /**
         * Uses the same layout as DASHBOARD_UM but opens with notificationboard_start.
         */
        NOTIFICATIONBOARD {
            @Override
            public void loadPointMap() {
                mPointMap.put(INDEX_KEY_NOTIFICATIONBOARD_START, 0);
                mPointMap.put(INDEX_KEY_URL_LOAD_START, 1);
                mPointMap.put(INDEX_KEY_URL_LOAD_ERROR, 2);
                mPointMap.put(INDEX_KEY_URL_LOAD_END, 3);
                mPointMap.put(INDEX_KEY_DISMISS, 4);
                mPointMap.put(INDEX_KEY_LAUNCH_NATIVEAPP, 5);
            }
        },
        /**
         * Only the one-argument loadPointMap is overridden, so the no-argument form leaves this
         * map empty. For subIndex OS_SUB_INDEX_SGPSCORE_GET, which is 6, the URL load start, error
         * and end keys get 6, 7 and 8. Because OS is one shared instance, each call overwrites
         * these three values, and the map reflects the latest sub-index.
         */
        OS {
            @Override
            public void loadPointMap(int subIndex) {
                mPointMap.put(INDEX_KEY_URL_LOAD_START, subIndex);
                mPointMap.put(INDEX_KEY_URL_LOAD_ERROR, subIndex + 1);
                mPointMap.put(INDEX_KEY_URL_LOAD_END, subIndex + 2);
            }
        },
        /**
         * Four native request stages, each with start, error and end, fill slots 0 to 11 in order:
         * root get, request token get, authorize URL load, access token get.
         */
        OPEN {
            @Override
            public void loadPointMap() {
                mPointMap.put(INDEX_KEY_ROOT_GET_START, 0);
                mPointMap.put(INDEX_KEY_ROOT_GET_ERROR, 1);
                mPointMap.put(INDEX_KEY_ROOT_GET_END, 2);
                mPointMap.put(INDEX_KEY_REQUESTTOKEN_GET_START, 3);
                mPointMap.put(INDEX_KEY_REQUESTTOKEN_GET_ERROR, 4);
                mPointMap.put(INDEX_KEY_REQUESTTOKEN_GET_END, 5);
                mPointMap.put(INDEX_KEY_AUTHORIZE_URL_LOAD_START, 6);
                mPointMap.put(INDEX_KEY_AUTHORIZE_URL_LOAD_ERROR, 7);
                mPointMap.put(INDEX_KEY_AUTHORIZE_URL_LOAD_END, 8);
                mPointMap.put(INDEX_KEY_ACCESSTOKEN_GET_START, 9);
                mPointMap.put(INDEX_KEY_ACCESSTOKEN_GET_ERROR, 10);
                mPointMap.put(INDEX_KEY_ACCESSTOKEN_GET_END, 11);
            }
        },
        /**
         * Holds three purchase-list keys whose slots begin at 3, so slots 0 to 2 have no key in
         * this flow.
         */
        PAYMENT_API {
            @Override
            public void loadPointMap() {
                mPointMap.put(INDEX_KEY_PURCHASELIST_GET_START, 3);
                mPointMap.put(INDEX_KEY_PURCHASELIST_GET_ERROR, 4);
                mPointMap.put(INDEX_KEY_PURCHASELIST_GET_END, 5);
            }
        },
        /**
         * Uses the same seven-slot layout as LOGIN.
         */
        RELOGIN {
            @Override
            public void loadPointMap() {
                mPointMap.put(INDEX_KEY_POPUP_START, 0);
                mPointMap.put(INDEX_KEY_URL_LOAD_START, 1);
                mPointMap.put(INDEX_KEY_URL_LOAD_ERROR, 2);
                mPointMap.put(INDEX_KEY_URL_LOAD_END, 3);
                mPointMap.put(INDEX_KEY_POST_START, 4);
                mPointMap.put(INDEX_KEY_DISMISS, 5);
                mPointMap.put(INDEX_KEY_CANCEL, 6);
            }
        };

        // Flow index is the enum ordinal
        public int getFlowIndex() {
            // Ordinals count from 0 in declaration order, so LOGIN is 0 and PAYMENT is 4.
            // Inserting or moving a constant shifts the index of every constant after it.
            return ordinal();
        }

        /**
         * Each constant gets its own instance of this field, and its loadPointMap body writes only
         * into that copy.
         */
        protected Map<String, Integer> mPointMap = new HashMap<String, Integer>();

        /**
         * Unboxes the stored Integer, so a key missing from this flow's map, including any key
         * read before loadPointMap has run, throws NullPointerException. Test with
         * isExistPointMapKey first.
         */
        public int getPointMapKeyData(String key) {
            return mPointMap.get(key);
        }

        public boolean isExistPointMapKey(String key) {
            return mPointMap.containsKey(key);
        }

        /**
         * The base form does nothing. Constants that override it fill their map, while OS and
         * PAYMENT_DEPOSIT_IAP keep an empty map when it is called.
         */
        public void loadPointMap() {
        }

        /**
         * The base form ignores its argument. Only OS overrides it, to place its three URL load
         * keys at the given base slot.
         */
        public void loadPointMap(int pointIndex) {
        }
    }

    // Performance flowlog tag
    // Inner process
    public static final String INDEX_KEY_POPUP_START = "popup_start";
    public static final String INDEX_KEY_DASHBOARD_START = "dashboard_start";
    public static final String INDEX_KEY_NOTIFICATIONBOARD_START = "notificationboard_start";
    public static final String INDEX_KEY_UM_START = "um_start";
    public static final String INDEX_KEY_HISTORY_START = "history_start";
    public static final String INDEX_KEY_CONTACT_START = "contact_start";
    public static final String INDEX_KEY_CANCEL = "cancel";
    public static final String INDEX_KEY_GOTO_NOTIFICATIONBOARD = "goto_notificationboard";
    public static final String INDEX_KEY_GOTO_UM = "goto_um";
    public static final String INDEX_KEY_SELECT_SUBNAVI = "select_subnavi";
    public static final String INDEX_KEY_SELECT_UM_ITEM = "select_um_item";
    public static final String INDEX_KEY_START_PUSH_VIEW = "start_push_view";
    public static final String INDEX_KEY_START_POP_VIEW = "start_pop_view";
    public static final String INDEX_KEY_DISMISS = "dismiss";
    public static final String INDEX_KEY_FINISH = "finish";
    public static final String INDEX_KEY_GOTO_DEPOSIT = "goto_deposit";
    public static final String INDEX_KEY_DEPOSIT_START = "deposit_start";
    public static final String INDEX_KEY_DEPOSIT_ERROR = "deposit_error";
    public static final String INDEX_KEY_DEPOSIT_END = "deposit_end";
    public static final String INDEX_KEY_LAUNCH_NATIVEAPP = "launch_nativeapp";

    // Server communication[dialog]
    public static final String INDEX_KEY_URL_LOAD_START = "url_load_start";
    public static final String INDEX_KEY_URL_LOAD_ERROR = "url_laod_error";
    public static final String INDEX_KEY_URL_LOAD_END = "url_load_end";
    /**
     * This key appears in the popup-style flows and in PAYMENT, but not in PAYMENT_DEPOSIT_IAB,
     * PAYMENT_HISTORY or the dashboard and board flows.
     */
    public static final String INDEX_KEY_POST_START = "post_start";

    // Server communication[native]
    public static final String INDEX_KEY_ROOT_GET_START = "root_get_start";
    public static final String INDEX_KEY_ROOT_GET_ERROR = "root_get_error";
    public static final String INDEX_KEY_ROOT_GET_END = "root_get_end";
    public static final String INDEX_KEY_REQUESTTOKEN_GET_START = "requesttoken_get_start";
    public static final String INDEX_KEY_REQUESTTOKEN_GET_ERROR = "requesttoken_get_error";
    public static final String INDEX_KEY_REQUESTTOKEN_GET_END = "requesttoken_get_end";
    public static final String INDEX_KEY_AUTHORIZE_URL_LOAD_START = "authorize_url_load_start";
    public static final String INDEX_KEY_AUTHORIZE_URL_LOAD_ERROR = "authorize_url_laod_error";
    public static final String INDEX_KEY_AUTHORIZE_URL_LOAD_END = "authorize_url_load_end";
    public static final String INDEX_KEY_ACCESSTOKEN_GET_START = "accesstoken_get_start";
    public static final String INDEX_KEY_ACCESSTOKEN_GET_ERROR = "accesstoken_get_error";
    public static final String INDEX_KEY_ACCESSTOKEN_GET_END = "accesstoken_get_end";
    /**
     * The three purchase-list keys appear only in PAYMENT_API.
     */
    public static final String INDEX_KEY_PURCHASELIST_GET_START = "purchaselist_get_start";
    public static final String INDEX_KEY_PURCHASELIST_GET_ERROR = "purchaselist_get_error";
    public static final String INDEX_KEY_PURCHASELIST_GET_END = "purchaselist_get_end";

    // Constants for OS API detail index
    public static final int OS_SUB_INDEX_PEOPLE_GET = 0;
    /**
     * Each OS sub-index is a multiple of 3 because OS reserves three consecutive slots per API
     * call: start, error and end. IGNORELIST's base of 3 therefore uses slots 3 to 5, right after
     * PEOPLE at 0 to 2.
     */
    public static final int OS_SUB_INDEX_IGNORELIST_GET = 3;
    public static final int OS_SUB_INDEX_SGPSCORE_GET = 6;
    public static final int OS_SUB_INDEX_SGPSCORE_POST = 9;
    public static final int OS_SUB_INDEX_SGPSCORE_DELETE = 12;
    public static final int OS_SUB_INDEX_SGPRANKING_GET = 15;
    public static final int OS_SUB_INDEX_SGPLEADERBOARD_GET = 18;
    public static final int OS_SUB_INDEX_SGPLEADERBOARD_PUT = 21;
    public static final int OS_SUB_INDEX_SGPACHIEVEMENT_GET = 24;
    public static final int OS_SUB_INDEX_SGPACHIEVEMENT_POST = 27;
    public static final int OS_SUB_INDEX_SGPACHIEVEMENT_PUT = 30;
    public static final int OS_SUB_INDEX_TOUCHSESSION_GET = 33;
    public static final int OS_SUB_INDEX_BADGE_GET = 36;
    public static final int OS_SUB_INDEX_SDKBOOTSTRAP_GET = 39;
    public static final int OS_SUB_INDEX_MODERATION_GET = 42;
    public static final int OS_SUB_INDEX_MODERATION_POST = 45;
    public static final int OS_SUB_INDEX_MODERATION_PUT = 48;
    public static final int OS_SUB_INDEX_MODERATION_DELETE = 51;
    public static final int OS_SUB_INDEX_FRIENDCODE_GET = 54;
    public static final int OS_SUB_INDEX_FRIENDCODE_POST = 57;
    public static final int OS_SUB_INDEX_FRIENDCODE_DELETE = 60;
    public static final int OS_SUB_INDEX_IMAGE_GET = 63;
    public static final int OS_SUB_INDEX_PRODUCTENTRIES_GET = 66;
    public static final int OS_SUB_INDEX_USERSTATUS_GET = 69;
    /**
     * The last base, 72, takes slots 72 to 74, so OS slots across these constants span 0 to 74.
     */
    public static final int OS_SUB_INDEX_PRODUCTTRANSACTIONCOMMIT_PUT = 72;
}
