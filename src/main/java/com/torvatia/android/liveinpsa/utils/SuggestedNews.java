/*
 * Pairs a news item with an integer weight; the natural ordering puts the most recently published
 * news first and ignores the weight.
 */
package com.torvatia.android.liveinpsa.utils;

import android.support.annotation.NonNull;

import com.torvatia.liveinapi.model.News;

public class SuggestedNews implements Comparable<SuggestedNews> {
    private News news;
    private int weight;

    public SuggestedNews(News news, int weight) {
        this.news = news;
        this.weight = weight;
    }

    public News getNews() {
        return news;
    }

    public void setNews(News news) {
        this.news = news;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public int compareTo(@NonNull SuggestedNews o) {
        // The arguments are swapped for descending order: a later date on o gives a positive
        // result, which places o first.
        return  o.getNews().getPublishedDate().compareTo(getNews().getPublishedDate());
    }
}
