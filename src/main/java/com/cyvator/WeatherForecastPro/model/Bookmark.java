package com.cyvator.WeatherForecastPro.model;

/**
 * A bookmarked place as listed in the search screen. Bookmark_Table has the columns of
 * History_Table, so a bookmark holds what a history entry holds; its row id is the history id.
 */
public class Bookmark extends History {
}
