/*
 * Runtime-retained, inherited class annotation that tags a type with one ActivityContentType,
 * DEFAULT_ACTIVITY when omitted; subclasses of an annotated class report the same tag unless they
 * declare their own.
 */
package com.wellatro.news.util.activityrecycle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ActivityType {

    enum ActivityContentType {
        DEFAULT_ACTIVITY,
        FEED_LIST_ACTIVITY,
        NEWS_CONTENT_ACTIVITY,
        NAVI_HOME_ACTIVITY,
        SEARCH_ACTIVITY
    }

    ActivityContentType contentType() default ActivityContentType.DEFAULT_ACTIVITY;
}
