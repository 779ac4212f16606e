/*
 * Models the JSON answer of the check request as nested static classes: data holds a code and a
 * result, and the result holds the apps to apply to, an install URL, recommended themes and the
 * newest theme version. GsonConverterFactory in ApiClient fills the fields by reflection, so each
 * field name must match its JSON key; the getters only read them.
 */
package com.ralranex.bean;

import java.util.List;

public class CheckLauncherBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * ThemeAppTest expects code 100 to bring the server's launchers and themes, and 101 to
         * leave only the built-in launchers installed on the device.
         */
        private int code;
        private ResultBean result;

        public int getCode() {
            return code;
        }

        public ResultBean getResult() {
            return result;
        }

        public static class ResultBean {
            private List<CheckApplyBean> checkApply;
            private CheckInstallBean checkInstall;
            public List<ThemeRecommendBean> themeRecommend;
            public ThemeVersionBean themeVersion;

            public List<CheckApplyBean> getCheckApply() {
                return checkApply;
            }

            public CheckInstallBean getCheckInstall() {
                return checkInstall;
            }

            public static class CheckApplyBean {
                private String appName;
                private String packageName;

                public String getAppName() {
                    return appName;
                }

                public void setAppName(String appName) {
                    this.appName = appName;
                }

                public String getPackageName() {
                    return packageName;
                }

                public void setPackageName(String packageName) {
                    this.packageName = packageName;
                }
            }

            public static class CheckInstallBean {
                private String installUrl;

                public String getInstallUrl() {
                    return installUrl;
                }
            }

            public static class ThemeRecommendBean {
                public String name;
                public String packageName;
            }

            public static class ThemeVersionBean {
                /**
                 * ThemeAppTest lowers this from 2 to 1 in the served answer so that no
                 * newer-version dialog appears.
                 */
                public int versionCode;
                public String desc;
                public String url;
                public String md5;
                public int size;
            }
        }
    }
}
