/*
 * Holds the settings of one request: a context, a key and target class or a tag, a list of items,
 * an enabled flag that starts false, and an extras map. Fields are package-visible, so code in
 * this package reads them directly; getItems returns the live list.
 */
package com.obsalio.mobile;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

 public final class RequestConfig {

    Context context;
     Class targetClass;
     String key;
     List items;
     String tag;
     GeoPoint handler;
     boolean enabled;
     Map extras;


     public List getItems() {
         return this.items;
     }


     public void setTargetClass(Class clazz) {
         this.targetClass = clazz;
     }


     public void setKey(String key) {
         this.key = key;
     }


     public void setItems(List events) {
         this.items = events;
     }

    /**
     * Package-only constructor for configs identified by tag; key and target class stay null.
     */
    RequestConfig(Context context, String tag) {
        items = new ArrayList();
        enabled = false;
        extras = new HashMap();
        this.tag = tag;
        this.context = context;
    }

     /**
      * Constructs request config.
      */
     public RequestConfig(Context context, String key, Class className) {
         items = new ArrayList();
         enabled = false;
         extras = new HashMap();
         this.key = key;
         this.targetClass = className;
         this.context = context;
     }


 }
