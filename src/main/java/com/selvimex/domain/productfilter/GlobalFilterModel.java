/*
 * Keeps the chosen global-search filter as four optional selections plus an applied flag, each
 * read and written on its own.
 */
package com.selvimex.domain.productfilter;

/**
 * The product filter chosen for global search: brand, category, series and model, and whether it is applied.
 */
public class GlobalFilterModel {
    /**
     * Primitive boolean, so it defaults to false and cannot be null; setting a selection does not
     * change it, so callers must keep it in step with the items.
     */
    private boolean isFilterApplied;
    private BrandItem brandItem;
    private CategoryItem categoryItem;
    private SeriesItem seriesItem;
    private ModelItem modelItem;

    /**
     * Named getIsFilterApplied, so bean tools see a property called isFilterApplied.
     */
    public boolean getIsFilterApplied() {
        return isFilterApplied;
    }

    public void setIsFilterApplied(boolean isFilterApplied) {
        this.isFilterApplied = isFilterApplied;
    }

    public BrandItem getBrandItem() {
        return brandItem;
    }

    public void setBrandItem(BrandItem brandItem) {
        this.brandItem = brandItem;
    }

    public CategoryItem getCategoryItem() {
        return categoryItem;
    }

    public void setCategoryItem(CategoryItem categoryItem) {
        this.categoryItem = categoryItem;
    }

    public SeriesItem getSeriesItem() {
        return seriesItem;
    }

    public void setSeriesItem(SeriesItem seriesItem) {
        this.seriesItem = seriesItem;
    }

    public ModelItem getModelItem() {
        return modelItem;
    }

    public void setModelItem(ModelItem modelItem) {
        this.modelItem = modelItem;
    }
}
