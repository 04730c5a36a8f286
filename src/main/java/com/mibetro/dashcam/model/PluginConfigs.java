/*
 * Plain data holder returned by ConfigManager.getPluginConfigs(), with one Interfaces entry and
 * one ParamList field per plugin variant. The helper and Wi-Fi screens read page addresses from
 * these fields and pass them to WebViewActivity.
 */
package com.mibetro.dashcam.model;

public class PluginConfigs {
    public Interfaces interfaces;
    public ParamList midrv1ParamList;
    public ParamList midrv2ParamList;
    public ParamList _70maiParamList;
    public ParamList _70maiHisi2ParamList;
    public ParamList _70maiHisiParamList;
    public ParamList MJMirrorParamList;
    public ParamList _70maiHisiMirrorParamList;
    public ParamList _70mai4kHisiParamList;
    public ParamList _70maiStreamMediaParamList;
    public ParamList _70mai1sParamList;
    public ParamList _70maiLowCostDownParamList;
    public ParamList _70mai16kHisiParamList;
    public ParamList _70mai1300kHisiParamList;
    public ParamList _70mai2500kHisiParamList;
    public ParamList _70mai2800kHisiParamList;
    public ParamList _70mai2400kHisiParamList;

    public static class Interfaces {
        public String host;
        public String backupHost;
    }

    /**
     * Each field is passed as the "url" extra to WebViewActivity. HelperActivity maps its four
     * rows to h5UsingSkills, h5InstallGuide, h5Instruction and h5Faq, and StepTwoActivity reads
     * h5WifiHelp.
     */
    public static class ParamList {
        public String h5UserGuide;
        public String h5InstallGuide;
        public String h5Instruction;
        public String h5UsingSkills;
        public String h5Faq;
        public String h5WifiHelp;
    }
}
