/*
 * Holds a list of ads, each pairing an image path with a params string, as a ShowPack whose own
 * initialization step parses nothing and always reports false.
 */
package com.chinaums.dynamic.download.model;

import java.util.List;

public class AdsPack extends ShowPack {
    private List<Ads> ads;

    public List<Ads> getAds() {
        return ads;
    }

    @Override
    protected boolean initPack() throws Exception {
        return false;
    }

    /**
     * Ads is an inner, non-static class, so creating one needs an enclosing AdsPack instance.
     */
    public class Ads {
        private String imagePath;
        private String params;

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getParams() {
            return params;
        }

        public void setParams(String params) {
            this.params = params;
        }

    }

}
