/*
 * Shows one cart row passed in the launching intent. The toolbar carries the row's title and, when
 * a child came along, the child's full name. The body shows the title, the line total, the
 * quantity and the product image. The line total is unit price times quantity, formatted for the
 * logged-in user, so a price of 250 with quantity 3 shows 750. Everything is filled once in
 * onCreate, and the only other behaviour is the up button closing the screen.
 */
package com.rennonor.SchoolDiary.activity.store;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.pojo.Cart;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.util.IOUtils;

/**
 * One cart row ("tag_ids") of the child ("child_details"), opened from the cart: its product's
 * image, title, price and quantity.
 */
public class SingleCartProductActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_cart_product_activity);
        // The cart row is required, because its title is read right below; the child is optional
        // and only adds the subtitle.
        Cart cart = (Cart) getIntent().getSerializableExtra("tag_ids");
        Child child = (Child) getIntent().getSerializableExtra("child_details");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(cart.getTitle());
        if (child != null) {
            toolbar.setSubtitle(child.getFullName());
        }
        setSupportActionBar(toolbar);
        // getSupportActionBar() is read only after setSupportActionBar above, so these two lines
        // must keep this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back);
        ((TextView) findViewById(R.id.productName)).setText(cart.getTitle());
        ((TextView) findViewById(R.id.productPrice)).setText(IOUtils.getFormatedAmount(this, cart.getPrice() * cart.getQuantity(), loggedInUserId));
        ((TextView) findViewById(R.id.quantityText)).setText(getResources().getString(R.string.quantity_col) + " " + cart.getQuantity());
        // Glide loads the image asynchronously, and if the URL fails the no_media_store drawable
        // is shown instead.
        Glide.with(this).load(cart.getUrl()).error(R.drawable.no_media_store).into((ImageView) findViewById(R.id.productImage));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so no menu item reaches the superclass.
        return true;
    }
}
