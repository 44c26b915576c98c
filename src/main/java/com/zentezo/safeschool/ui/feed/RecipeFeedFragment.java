/*
 * Shows a list of recipe items and, when a recipe is set, adds a footer that lays out the recipe's
 * pictures in a grid. setRecipe must be called before the view is created, because onCreateView
 * hands the recipe to the adapter and decides then whether to add the footer. The footer path runs
 * from addFooter to createFooter, then to bindPictures, which picks a column count from the number
 * of pictures. layoutPictures then sizes each picture from the list's inner width, which
 * computeImageWidth works out.
 */
package com.zentezo.safeschool.ui.feed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.zentezo.safeschool.R;
import com.zentezo.safeschool.adapter.RecipeAdapter;
import com.zentezo.safeschool.model.PicturesInfo;
import com.zentezo.safeschool.model.WeekDayRecipeItem;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.widget.FlowLayout;
import com.bumptech.glide.Glide;

public class RecipeFeedFragment extends Fragment {

    private FrameLayout footer;
    private ListView listView;
    private WeekDayRecipeItem recipe;
    private RecipeAdapter adapter;

    public void setRecipe(WeekDayRecipeItem recipe) {
        this.recipe = recipe;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed_item, container, false);

        listView  = (ListView) view.findViewById(R.id.recipes_lv);
        // The listener is an empty anonymous RecipeListener, so no callbacks are overridden here.
        adapter = new RecipeAdapter(getActivity(), recipe, new RecipeAdapter.RecipeListener() {

        });
        listView.setAdapter(adapter);
        // With no recipe there are no pictures to show, and bindPictures would fail on
        // recipe.getPicturesInfos(), so no footer is built.
        if (recipe != null) {
            addFooter();
        }
        return view;
    }

    // Width of one picture when columnNum pictures share the list's inner width.
    private int computeImageWidth(int columnNum, int spacing) {
        // Stays 0 when the list is not yet inflated, and layoutPictures then asks Glide for
        // zero-sized images.
        int imageWidth = 0;
        if (null != listView) {
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
            int leftMargin = params.leftMargin;
            int rightMargin = params.rightMargin;
            int paddingLeft = listView.getPaddingLeft();
            int paddingRight = listView.getPaddingRight();
            Logger.debug("paddingLeft=" + paddingLeft + ", paddingRight=" + paddingRight);
            // Subtracts paddings, margins and one more spacing than there are columns, then uses
            // integer division. Example: a 1080 px screen, no padding or margin, spacing 10 and 3
            // columns give (1080 - 40) / 3 = 346.
            imageWidth = (screenWidth - paddingLeft - paddingRight - leftMargin - rightMargin - (columnNum + 1) * spacing) / columnNum;
        }
        return imageWidth;
    }

    private void addFooter() {
        createFooter();
        // Adds the footer at most once. A later call reuses the attached frame, which createFooter
        // has just refilled.
        if (listView.getFooterViewsCount() <= 0) {
            listView.addFooterView(footer);
        }
    }

    private void bindPictures(FlowLayout layout) {
        if (null != recipe.getPicturesInfos() && recipe.getPicturesInfos().size() > 0) {
            int size = recipe.getPicturesInfos().size();
            int spacing = getResources().getDimensionPixelSize(R.dimen.top_title_bg_radius);
            // One to three pictures get that many columns, four get a 2 x 2 grid, and five or more
            // get three columns. Spacing comes from a dimension resource.
            if (size <= 3) {
                layoutPictures(layout, size, spacing);
            } else if (size == 4) {
                layoutPictures(layout, 2, spacing);
            } else if (size > 4) {
                layoutPictures(layout, 3, spacing);
            }
        }
    }

    private void layoutPictures(FlowLayout layout, int cloumnNum, int spacing) {
        int screenWidth = computeImageWidth(cloumnNum, spacing);
        layout.removeAllViews();
        for (PicturesInfo picture : recipe.getPicturesInfos()) {
            ImageView imageView = new ImageView(getActivity());
            // Height is three quarters of the width, so 346 px wide gives (int) 259.5 = 259 px
            // high.
            int screenHeight = (int) (screenWidth * 0.75f);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(this).load(picture.getUrl())
                    .placeholder(R.drawable.loading_recipes).error(R.drawable.load_failed_recipes)
                    .override(screenWidth, screenHeight).into(imageView);
            layout.addView(imageView);
            // Casting the FlowLayout's params works because createFooter attached it with
            // FrameLayout.LayoutParams, which are margin params.
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)layout.getLayoutParams();
            p.leftMargin = spacing;
            // The cast relies on FlowLayout handing margin params to the child that addView has
            // just attached.
            p =(ViewGroup.MarginLayoutParams)imageView.getLayoutParams();
            p.rightMargin = spacing;
            p.topMargin = spacing;
            p.width = screenWidth;
            p.height = screenHeight;
            imageView.setLayoutParams(p);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    private void createFooter() {
        // A new frame is created only when no footer is attached yet. Otherwise the existing one
        // is cleared below and refilled, so repeated calls never stack a second footer.
        if (listView.getFooterViewsCount() <= 0) {
            footer = new FrameLayout(getActivity());
        }
        footer.removeAllViews();
        FlowLayout flowLayout = new FlowLayout(getActivity());
        footer.addView(flowLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        bindPictures(flowLayout);
    }
}
