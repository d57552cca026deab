/*
 * Serializable holder of the instance settings, filled by Gson, which matches each field name to
 * the JSON key of the same name. TypeInfo and QuizMedia also implement Serializable, so Java
 * serialization of an InstanceInfo can reach the nested type settings and the cancellation quiz
 * without failing. Colours stay the strings received; nothing here parses them.
 */
package com.telraren.eitvcloudapi.model.instance;

import com.telraren.eitvcloudapi.model.quizzes.QuizMedia;
import java.io.Serializable;

/** Settings of the instance: colours, display options, content types, payment. */
public class InstanceInfo implements Serializable {
    public String color_primary_bg;
    public String color_primary_font;
    public String color_header_bg;
    public String color_body_bg;
    public String color_body_font;
    public boolean app_display_created_at;
    public boolean app_display_duration;
    public boolean app_display_progress;
    public boolean app_display_comments;
    public boolean app_display_rating;
    public boolean app_display_views;
    public boolean player_watermark;
    public int player_watermark_show;
    public int player_watermark_hide;
    public TypeInfo audioInfo;
    public TypeInfo embedInfo;
    public TypeInfo videoInfo;
    public TypeInfo playlistInfo;
    public TypeInfo eventInfo;
    public TypeInfo guideInfo;
    public String subscription_type;
    public String subscription_public_key;
    public String subscription_currency_symbol;
    public QuizMedia cancellation_quiz;
}
