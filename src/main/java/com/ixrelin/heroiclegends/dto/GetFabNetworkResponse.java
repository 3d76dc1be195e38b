/*
 * Parses a nested listing: the fabnetwork key holds Content, its fnet_plist holds a versioned list
 * read from sections, and each section is a FabItems with a title and FabItem entries.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetFabNetworkResponse extends Response {

    @SerializedName("fabnetwork")
    public Content content;

    public class Content {

        @SerializedName("fnet_plist")
        public FNETList list;

    }

    public class FNETList {

        @SerializedName("version")
        public int version;

        @SerializedName("sections")
        public List<FabItems> items;

    }

    public class FabItems {
        public String title;
        public List<FabItem> items;

        public FabItems(String title, List<FabItem> items) {
            this.title = title;
            this.items = items;
        }

    }

    public class FabItem {
        /**
         * Marked transient, so Gson skips both icons when reading or writing; they get values only
         * through the constructor.
         */
        public transient Base64Image icon;
        public transient Base64Image iconMini;
        public String icon_name;
        public String scheme;
        public String app_id;
        public String title;
        public String url_download;
        public Boolean open_in_app;

        /**
         * Stores every argument as given, without checks.
         */
        public FabItem(Base64Image icon, Base64Image iconMini, String icon_name, String scheme,
                String app_id, String title, String url_download, Boolean open_in_app) {
            this.icon = icon;
            this.iconMini = iconMini;
            this.icon_name = icon_name;
            this.scheme = scheme;
            this.app_id = app_id;
            this.title = title;
            this.url_download = url_download;
            this.open_in_app = open_in_app;
        }

    }

}
