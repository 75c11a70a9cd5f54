/*
 * Plain data classes that Gson fills from the catalogue reply. A subject holds items, and each
 * item holds contents. The helper methods search by id or add up counts, and they treat a null
 * list as empty.
 */
package com.brilelio.zhiyi.oldsport;

import java.util.List;

public class SubjectModel {

    public int id;
    public String name;
    public int style;
    public List<SubjectItemModel> items;

    /**
     * Linear search that returns the first item with a matching id, or null when items is null or
     * nothing matches.
     */
    public SubjectItemModel getSubjectItemModel(int id) {
        if(items == null) {
            return null;
        }
        for(int i = 0; i < items.size(); ++i) {
            SubjectItemModel itemModel = items.get(i);
            if(itemModel.id == id) {
                return itemModel;
            }
        }
        return null;
    }

    public static class SubjectItemModel {
        public static class ContentModel {
            public int id;
            public String descUrl;
            public String name;
            public String picImg;
            public String subname;
            public String videoUrl;
            public String freeVideoUrl;
            public String videoPic;
            public String description;
            public String topImg;
            public int times;
            public boolean free;
            public boolean isLike;
            public int duration;
        }

        public int id;
        public String name;
        public String picImg;
        public String subname;
        public List<ContentModel> contents;

        /**
         * Adds up times over all contents; contents with times 3 and 5 give 8.
         */
        public int getTotalTimes() {
            if (contents == null) {
                return 0;
            }
            int times = 0;
            for (int i= 0; i < contents.size(); ++i)
            {
                times += contents.get(i).times;
            }
            return times;
        }

        /**
         * Returns the first content with a matching id, or null when contents is null or nothing
         * matches.
         */
        public ContentModel getContentModel(int id) {
            if(contents == null) {
                return null;
            }
            for(int i = 0; i < contents.size(); ++i) {
                ContentModel contentModel = contents.get(i);
                if(contentModel.id == id) {
                    return contentModel;
                }
            }
            return null;
        }
    }
}
