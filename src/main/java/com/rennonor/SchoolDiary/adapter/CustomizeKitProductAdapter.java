/*
 * Lists the products of a kit in a RecyclerView and lets the user pick a size and colour variant
 * for each, showing the matching price and image. Per-product attribute, SKU and media data come
 * from a per-user SQLite handler. The chosen SKU (id, price, price id) of each row is kept at that
 * row's position in cartFinalList, which callers read through getUpdatedCart. Binding resets
 * shared selection fields and points the "Temp" view fields at the row being bound. checkSize and
 * checkColor must run before setUpProductPage because they set the attribute ids that the
 * unique-value filters use. The size and colour list adapters get this adapter as their callback,
 * and the callbacks refilter the other list and refresh price and image.
 */
package com.rennonor.SchoolDiary.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.rey.material.widget.ProgressView;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.store.CustomizeCartActivity;
import com.rennonor.SchoolDiary.activity.store.SingleProductActivity;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Cart;
import com.rennonor.SchoolDiary.pojo.MediaStore;
import com.rennonor.SchoolDiary.pojo.ProductSkus;
import com.rennonor.SchoolDiary.pojo.StoreProduct;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.IOUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the callback for the size and colour sub-adapters it creates, so a selection in
 * either list comes back here through onSizeChangeCallback or onColorChangeCallback.
 */
public class CustomizeKitProductAdapter extends RecyclerView.Adapter<CustomizeKitProductAdapter.Holder> implements CustomListener.StoreSizeAdapterCallback, CustomListener.StoreColorAdapterCallback {

    private List<StoreProduct> storeProducts;

    /**
     * Parallel to storeProducts: entry i holds the SKU chosen for product i. It is seeded in the
     * constructor and overwritten with set(), never add(), during binding and selection.
     */
    private List<ProductSkus.Attributes> cartFinalList = new ArrayList<>();

    private Context context;

    private StoreProduct storeProduct;

    /**
     * Holds only the most recently created holder.
     */
    private Holder holder;

    private RecyclerView.LayoutManager colorLayoutManager, sizeLayoutManager;

    /**
     * After setUpSizeList or setUpColorList these refer to the same list objects as the org lists,
     * so enable, selected and clicked flags are changed in place on shared items.
     */
    List<ProductSkus.Attributes> sizeAttributes, colorAttributes;
    /**
     * Unique size and colour values for the current product, built by setUpProductPage from the
     * database rows.
     */
    List<ProductSkus.Attributes> orgSizeAttributes, orgColorAttributes;

    private ProductSizeAdapter sizeAdapter;
    private ProductColorAdapter colorAdapter;

    /**
     * Cleared on every bind, then taken from the cart or chosen by the list setup methods. They
     * drive the price, cart entry and image in setUpMediaOfProduct.
     */
    public ProductSkus.Attributes selectedSize, selectedColor;

    /**
     * Recommended values from the product's size and colour attributes. They are used to preselect
     * an entry only when isAdd is true and nothing is selected yet.
     */
    private String recomandedSize, recomandedColor;

    /**
     * Like the other Temp fields, these point at the views of the row bound last, so every method
     * that writes through them changes that row.
     */
    public TextView productPriceTemp, recommandedTextTemp, recommandedBracketTextTemp;

    private List<ProductSkus.Attributes> allProductAttributes;

    /**
     * If a flag is still false when its list is rebuilt, every entry of that list is shown
     * unselected, even though a selection value is kept for pricing.
     */
    public boolean sizeAttributeClicked = false, colorAttributeClicked = false;

    /**
     * Attribute ids of the current product's size and colour attributes. The value 0 means the
     * product has no such attribute. They are reset on each bind and set by checkSize and
     * checkColor.
     */
    private long sizeId, colorId;

    /**
     * Supplies the initial SKU for every row and, unless its type is "dummy", the preselected size
     * and colour.
     */
    private Cart cart;

    public ProgressView progressView;

    /**
     * Enables preselecting the recommended size or colour when no selection exists.
     */
    private boolean isAdd;

    /**
     * True when the bound product has exactly one SKU of type "default".
     */
    public boolean isOnlyOneDefault = false;

    public RecyclerView sizeHorizontalTemp, colorHorizontalTemp;

    /**
     * SKU attributes currently chosen for the row at cartPositionTemp, copied into cartFinalList
     * at that position.
     */
    public ProductSkus.Attributes cartTemp;

    public ImageView productImageTemp;

    /**
     * Position of the row bound last; cartFinalList writes go to this index.
     */
    public int cartPositionTemp;

    public TextView selectSizeTextTemp, selectColorTextTemp;

    private long loggedInUserId;

    private SqliteHelper.DatabaseHandler db;

    /**
     * If the database handler cannot be obtained, the exception is printed and construction goes
     * on with db left null.
     */
    public CustomizeKitProductAdapter(Context context, List<StoreProduct> storeProducts, Cart cart, boolean isAdd, long loggedInUserId) {
        this.context = context;
        this.storeProducts = storeProducts;
        this.cart = cart;
        this.isAdd = isAdd;
        this.loggedInUserId = loggedInUserId;
        try {
            db = AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must run here so that cartFinalList has one entry per product before onBindViewHolder
        // calls set(position, ...); set on a missing index throws IndexOutOfBoundsException.
        setupSkusSelection();
    }

    /**
     * Every entry gets the same SKU id, price and price id from the single cart; for example,
     * three products give three identical entries. An empty product list gives an empty cart list.
     */
    private void setupSkusSelection() {
        for (int i = 0; i < storeProducts.size(); i++) {
            ProductSkus.Attributes attributes = new ProductSkus.Attributes();
            attributes.setSkuId(cart.getSkuId());
            attributes.setPrice(cart.getPrice());
            attributes.setPriceId(cart.getProduct_sku_price_id());
            cartFinalList.add(attributes);
        }
    }


    /**
     * When the product also has a colour attribute, clears the size-clicked flag and rebuilds the
     * colour list so that only colours offered in the new size are enabled. Price, cart entry and
     * image are refreshed in either case.
     */
    @Override
    public void onSizeChangeCallback() {
        if (colorId != 0) {
            sizeAttributeClicked = false;
            setUpColorList();
        }
        setUpMediaOfProduct();
    }

    /**
     * Mirror of onSizeChangeCallback: when the product has a size attribute, rebuilds the size
     * list limited to the new colour, then refreshes price and image.
     */
    @Override
    public void onColorChangeCallback() {
        if (sizeId != 0) {
            colorAttributeClicked = false;
            setUpSizeList();
        }
        setUpMediaOfProduct();
    }

    /**
     * Vector support is switched on before inflation so that vector drawables referenced by the
     * row layout can load. Inflating with a null parent means the root's layout params are not
     * resolved against the RecyclerView.
     */
    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout_2.customize_kit_item, null, false);
        holder = new Holder(v);
        return holder;
    }

    /**
     * Resets the shared per-row state, then chooses one of three layouts: attribute pickers, a
     * single default SKU, or a plain product using its first SKU. Each path writes the resulting
     * SKU into cartFinalList at this position.
     */
    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        storeProduct = storeProducts.get(position);

        // These fields are shared across all rows, so they are cleared here; otherwise the
        // previous row's selection and attribute ids would carry into this one.
        cartPositionTemp = position;
        sizeId = 0;
        colorId = 0;
        selectedSize = null;
        selectedColor = null;
        isOnlyOneDefault = false;

        // Counts SKUs whose type is "default", ignoring case. Exactly one such SKU marks the
        // product as single-variant and sets both clicked flags.
        ArrayList<ProductSkus> defaultSkus = new ArrayList<>();
        for (ProductSkus productSkus : storeProduct.getSkus()) {
            if (productSkus.getType().equalsIgnoreCase("default")) {
                defaultSkus.add(productSkus);
            }
        }

        if (defaultSkus.size() == 1) {
            sizeAttributeClicked = true;
            colorAttributeClicked = true;
            isOnlyOneDefault = true;
        }
        holder.productName.setText(storeProduct.getTitle());

        FontUtils.setFont(context, holder.productName, FontUtils.MYRIADPRO_SEMIBOLD, 0.0F);
        FontUtils.setFont(context, holder.selectSizeText, FontUtils.MYRIADPRO_REGULAR, 0.0F);
        FontUtils.setFont(context, holder.selectColorText, FontUtils.MYRIADPRO_REGULAR, 0.0F);
        FontUtils.setFont(context, holder.productPrice, FontUtils.MYRIADPRO_SEMIBOLD, 0.0F);
        FontUtils.setFont(context, holder.detailsButton, FontUtils.MYRIADPRO_SEMIBOLD, 0.0F);
        FontUtils.setFont(context, holder.recommandedText, FontUtils.MYRIADPRO_REGULAR, 0.0F);
        FontUtils.setFont(context, holder.recommandedBracketText, FontUtils.MYRIADPRO_REGULAR, 0.0F);

        // A new LayoutManager is created for each list on every bind because RecyclerView lets a
        // LayoutManager be attached to only one RecyclerView at a time.
        sizeLayoutManager = new LinearLayoutManager(context);
        ((LinearLayoutManager) sizeLayoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.sizeHorizontalScrollView.setLayoutManager(sizeLayoutManager);

        colorLayoutManager = new LinearLayoutManager(context);
        ((LinearLayoutManager) colorLayoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.colorHorizontalScrollView.setLayoutManager(colorLayoutManager);

        // These views must be stored before checkSize, checkColor and setUpProductPage run, since
        // those methods write only through the Temp fields.
        selectSizeTextTemp = holder.selectSizeText;
        selectColorTextTemp = holder.selectColorText;
        productImageTemp = holder.productImage;
        sizeHorizontalTemp = holder.sizeHorizontalScrollView;
        colorHorizontalTemp = holder.colorHorizontalScrollView;
        productPriceTemp = holder.productPrice;
        recommandedTextTemp = holder.recommandedText;
        recommandedBracketTextTemp = holder.recommandedBracketText;
        List<StoreProduct.Attributes> attributesList = db.getProductAttributes(true, storeProduct.getId());

        // Hides the size or colour picker when the product has no attribute of that type. The
        // checks also set sizeId and colorId, which setUpProductPage depends on.
        if (attributesList != null && attributesList.size() > 0) {

            boolean checkSize = checkSize(attributesList);
            if (!checkSize) {
                holder.selectSizeText.setVisibility(View.GONE);
                holder.sizeHorizontalScrollView.setVisibility(View.GONE);
            }
            boolean checkColor = checkColor(attributesList);
            if (!checkColor) {
                holder.selectColorText.setVisibility(View.GONE);
                holder.colorHorizontalScrollView.setVisibility(View.GONE);
            }

            setUpProductPage();
        } else {
            // With no attributes and a single default SKU, the pickers become INVISIBLE, so they
            // keep their space, and view1 is shown. Price and cart entry come from that one
            // default SKU, which exists whenever isOnlyOneDefault is true.
            if (isOnlyOneDefault) {
                holder.view1.setVisibility(View.VISIBLE);
                holder.selectSizeText.setVisibility(View.INVISIBLE);
                holder.sizeHorizontalScrollView.setVisibility(View.INVISIBLE);
                holder.selectColorText.setVisibility(View.INVISIBLE);
                holder.colorHorizontalScrollView.setVisibility(View.INVISIBLE);
                if (storeProduct.getMedia() != null && storeProduct.getMedia().size() > 0) {
                    loadProductImage(storeProduct.getMedia().get(0).getUrl());
                }

                if (defaultSkus.size() > 0) {
                    holder.productPrice.setText(IOUtils.getFormatedAmount(context, defaultSkus.get(0).getPrice().getPrice(), loggedInUserId));
                }
                ProductSkus.Attributes attributes = new ProductSkus.Attributes();
                attributes.setSkuId(defaultSkus.get(0).getId());
                attributes.setPrice(defaultSkus.get(0).getPrice().getPrice());
                attributes.setPriceId(defaultSkus.get(0).getPrice().getId());
                cartTemp = attributes;
                cartFinalList.set(cartPositionTemp, cartTemp);
            } else {
                holder.view1.setVisibility(View.GONE);
                holder.selectSizeText.setVisibility(View.GONE);
                holder.sizeHorizontalScrollView.setVisibility(View.GONE);
                holder.selectColorText.setVisibility(View.GONE);
                holder.colorHorizontalScrollView.setVisibility(View.GONE);
                if (storeProduct.getMedia() != null && storeProduct.getMedia().size() > 0) {
                    loadProductImage(storeProduct.getMedia().get(0).getUrl());
                }
                ProductSkus.Attributes attributes = new ProductSkus.Attributes();
                attributes.setSkuId(storeProduct.getSkus().get(0).getId());
                attributes.setPrice(storeProduct.getSkus().get(0).getPrice().getPrice());
                attributes.setPriceId(storeProduct.getSkus().get(0).getPrice().getId());
                cartTemp = attributes;
                cartFinalList.set(cartPositionTemp, cartTemp);
            }
        }

        // Opens SingleProductActivity with the product. From API 21 the image, name and price are
        // shared elements named "productImage", "productName" and "priceValue", and the target
        // layout must use the same transition names.
        holder.detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when this row was bound.
                StoreProduct storeProduct = storeProducts.get(position);
                Intent imageTransitionIntent = new Intent(context, SingleProductActivity.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Pair<View, String> p1 = Pair.create((View) holder.productImage, "productImage");
                    Pair<View, String> p2 = Pair.create((View) holder.productName, "productName");
                    Pair<View, String> p3 = Pair.create((View) holder.productPrice, "priceValue");

                    // Builds a reduced product copy whose SKU list keeps only the SKU matching the
                    // selected size's SKU id. When no size is selected, it keeps the SKU matching
                    // the selected colour's SKU id, and when neither is selected the list stays
                    // empty.
                    StoreProduct storeProduct1 = new StoreProduct();
                    storeProduct1.setId(storeProduct.getId());
                    storeProduct1.setTitle(storeProduct.getTitle());
                    storeProduct1.setDescription(storeProduct.getDescription());
                    storeProduct1.setMedia(storeProduct.getMedia());
                    storeProduct1.setAttributes(storeProduct.getAttributes());

                    List<ProductSkus> skusList = new ArrayList<>();
                    if (storeProduct.getSkus() != null) {
                        for (ProductSkus productSkus : storeProduct.getSkus()) {
                            if (selectedSize == null || selectedSize == null) {
                                if (selectedSize != null) {
                                    if (productSkus.getId() == selectedSize.getSkuId()) {
                                        skusList.add(productSkus);
                                    }
                                } else if (selectedColor != null) {
                                    if (productSkus.getId() == selectedColor.getSkuId())
                                        skusList.add(productSkus);
                                }
                            } else {
                                if (productSkus.getId() == selectedSize.getSkuId())
                                    skusList.add(productSkus);
                            }
                        }
                        storeProduct1.setSkus(skusList);
                    }
                    // The product travels under the key "tag_ids". CLEAR_TOP with SINGLE_TOP
                    // reuses an existing SingleProductActivity instead of stacking another one.
                    // The transition needs context to be a CustomizeCartActivity, or the cast
                    // throws ClassCastException.
                    imageTransitionIntent.putExtra("tag_ids", storeProduct);
                    imageTransitionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    ActivityOptionsCompat compat = ActivityOptionsCompat
                            .makeSceneTransitionAnimation((CustomizeCartActivity) context, p1, p2, p3);
                    context.startActivity(imageTransitionIntent, compat.toBundle());
                } else {
                    StoreProduct storeProduct1 = new StoreProduct();
                    storeProduct1.setId(storeProduct.getId());
                    storeProduct1.setTitle(storeProduct.getTitle());
                    storeProduct1.setDescription(storeProduct.getDescription());
                    storeProduct1.setMedia(storeProduct.getMedia());
                    storeProduct1.setAttributes(storeProduct.getAttributes());

                    List<ProductSkus> skusList = new ArrayList<>();
                    if (storeProduct.getSkus() != null) {
                        for (ProductSkus productSkus : storeProduct.getSkus()) {
                            if (selectedSize == null || selectedSize == null) {
                                if (selectedSize != null) {
                                    if (productSkus.getId() == selectedSize.getSkuId()) {
                                        skusList.add(productSkus);
                                    }
                                } else if (selectedColor != null)
                                    if (productSkus.getId() == selectedColor.getSkuId())
                                        skusList.add(productSkus);
                            } else {
                                if (productSkus.getId() == selectedSize.getSkuId())
                                    skusList.add(productSkus);
                            }
                        }
                        storeProduct1.setSkus(skusList);
                    }
                    imageTransitionIntent.putExtra("tag_ids", storeProduct);
                    imageTransitionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    context.startActivity(imageTransitionIntent);
                }
            }
        });
    }

    /**
     * Returns the adapter's own list, not a copy, with one chosen-SKU entry per product position.
     */
    public List<ProductSkus.Attributes> getUpdatedCart() {
        return cartFinalList;
    }

    public static int quantity;

    /**
     * Loads the image into the last bound row's image view. The progress bar next to it is hidden
     * on both failure and success. Returning false lets Glide go on with its default handling,
     * which sets the drawable or shows its error drawable.
     */
    public void loadProductImage(String url) {
        final View progressBar = ((View) productImageTemp.getParent()).findViewById(com.rennonor.R.id.progressBar);
        Glide.with(context).load(url)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(productImageTemp);
    }


    /**
     * Loads every attribute row of the product, reduces them to unique size and colour values, and
     * preselects from the cart. It builds each picker only when that attribute exists and has
     * values, then sets the price and image.
     */
    public void setUpProductPage() {
        allProductAttributes = db.getProductDetails(true, storeProduct.getId());
        sizeAttributes = findUniqueSize(allProductAttributes);
        // orgSizeAttributes and sizeAttributes start as the same list object (likewise for
        // colour), so later flag changes show through both.
        orgSizeAttributes = sizeAttributes;
        colorAttributes = findUniqueColor(allProductAttributes);
        orgColorAttributes = colorAttributes;
        // A cart of type "dummy" carries no real selection and is skipped. Attribute types must
        // match "size" or "color" exactly, including case.
        if (cart != null && !cart.getType().equalsIgnoreCase("dummy")) {
            for (ProductSkus.Attributes attributes1 : cart.getAttributes()) {
                if (attributes1.getType().equals("size")) {
                    sizeAttributeClicked = true;
                    selectedSize = attributes1;
                }
                if (attributes1.getType().equals("color")) {
                    selectedColor = attributes1;
                    colorAttributeClicked = true;
                }
            }
        }
        // The size() checks keep setUpSizeList and setUpColorList from reaching get(0) on an empty
        // list.
        if (sizeId != 0 && sizeAttributes.size() > 0) {
            setUpSizeList();
        }
        if (colorId != 0 && colorAttributes.size() > 0) {
            setUpColorList();
        }

        setUpMediaOfProduct();
    }


    /**
     * Finds the chosen SKU and sets the price, cartTemp and image from it. With both size and
     * colour selected, it finds rows whose value equals the size, then rows with the same SKU id
     * whose value equals the colour. Example: rows (sku 7, M), (sku 7, red), (sku 8, M), (sku 8,
     * blue) with M and blue selected match only sku 8's blue row. With a single selection, that
     * attribute's SKU is used. With none, the product's first SKU is used.
     */
    public void setUpMediaOfProduct() {
        List<MediaStore> listProductImages = new ArrayList<>();
        // Same list object as allProductAttributes; the inner loop scans all rows again for each
        // size match.
        List<ProductSkus.Attributes> finalAttributes = allProductAttributes;
        if (selectedSize != null && selectedColor != null) {
            for (int i = 0; i < allProductAttributes.size(); i++) {
                if (selectedSize.getValue().equals(allProductAttributes.get(i).getValue())) {
                    for (ProductSkus.Attributes attributes : finalAttributes) {
                        if (allProductAttributes.get(i).getSkuId() == attributes.getSkuId()) {
                            if (selectedColor.getValue().equals(attributes.getValue())) {
                                productPriceTemp.setText(IOUtils.getFormatedAmount(context, attributes.getPrice(), loggedInUserId));
                                cartTemp = attributes;
                                listProductImages = db.getProductMedia(true, attributes.getSkuId());
                            }
                        }
                    }
                }
            }
        } else if (selectedSize != null && selectedColor == null) {
            cartTemp = selectedSize;
            productPriceTemp.setText(IOUtils.getFormatedAmount(context, selectedSize.getPrice(), loggedInUserId));
            listProductImages = db.getProductMedia(true, selectedSize.getSkuId());
        } else if (selectedSize == null && selectedColor != null) {
            cartTemp = selectedColor;
            productPriceTemp.setText(IOUtils.getFormatedAmount(context, selectedColor.getPrice(), loggedInUserId));
            listProductImages = db.getProductMedia(true, selectedColor.getSkuId());
        } else {
            ProductSkus.Attributes attributes = new ProductSkus.Attributes();
            attributes.setSkuId(storeProduct.getSkus().get(0).getId());
            productPriceTemp.setText(IOUtils.getFormatedAmount(context, storeProduct.getSkus().get(0).getPrice().getPrice(), loggedInUserId));
            attributes.setPrice(storeProduct.getSkus().get(0).getPrice().getPrice());
            attributes.setPriceId(storeProduct.getSkus().get(0).getPrice().getId());
            cartTemp = attributes;
        }
        // Whatever was chosen above is stored at this row's position, so getUpdatedCart reflects
        // the current choice.
        cartFinalList.set(cartPositionTemp, cartTemp);
        // Falls back to the product's own media when the SKU has no images of its own; only the
        // first image is shown.
        if (listProductImages.isEmpty()) {
            listProductImages = storeProduct.getMedia();
        }
        if (listProductImages != null && listProductImages.size() > 0) {
            loadProductImage(listProductImages.get(0).getUrl());
        }
    }

    /**
     * Rebuilds the colour picker for the current size. The database gives the colours available in
     * the selected size; every colour is disabled and unselected, then those appearing in that
     * result are enabled. It keeps the current colour if still offered, otherwise moves to the
     * first enabled one, and with no colour chosen picks the recommended or first.
     */
    public void setUpColorList() {
        List<ProductSkus.Attributes> colorAttributesFilterList = new ArrayList<>();
        if (selectedSize != null && selectedSize.getValue() != null) {
            colorAttributesFilterList = db.getAllColorOfSelectedSize(true, selectedSize.getValue().toString(), storeProduct.getId(), colorId);
        }
        for (int i = 0; i < orgColorAttributes.size(); i++) {
            orgColorAttributes.get(i).setEnable(false);
            orgColorAttributes.get(i).setSelected(false);
        }
        // Assigns the same list object, which is why all flags were cleared just above before the
        // new enable pass.
        colorAttributes = orgColorAttributes;
        for (int i = 0; i < orgColorAttributes.size(); i++) {
            for (ProductSkus.Attributes attributes : colorAttributesFilterList) {
                if (orgColorAttributes.get(i).getValue().equals(attributes.getValue())) {
                    colorAttributes.get(i).setEnable(true);
                    break;
                }
            }
        }

        // Example: colours red and blue, size S offers only blue, red is selected. Red is not in
        // the filter result, so the first enabled entry, blue, becomes selected and clicked.
        if (selectedColor != null) {
            boolean colorFound = false;
            for (ProductSkus.Attributes attributes : colorAttributesFilterList) {
                if (attributes.getValue().equals(selectedColor.getValue())) {
                    colorFound = true;
                    break;
                }
            }

            if (!colorFound) {
                for (int i = 0; i < colorAttributes.size(); i++) {
                    if (colorAttributes.get(i).isEnable()) {
                        colorAttributes.get(i).setSelected(true);
                        colorAttributes.get(i).setClicked(true);

                        selectedColor = colorAttributes.get(i);
                        break;
                    }
                }
            }
            for (int i = 0; i < colorAttributes.size(); i++) {
                if (selectedColor.getValue().equals(colorAttributes.get(i).getValue())) {
                    colorAttributeClicked = true;
                    colorAttributes.get(i).setSelected(true);
                } else {
                    colorAttributes.get(i).setSelected(false);
                }
            }
            // A product without a size attribute has no size to filter by, so every colour is
            // enabled.
            if (sizeId == 0) {
                for (int i = 0; i < colorAttributes.size(); i++) {
                    colorAttributes.get(i).setEnable(true);
                }
            }
        } else {
            // When a recommended colour exists, the entry with that exact value is selected; if
            // none matches, selectedColor stays null. Otherwise the first colour is chosen.
            if (isAdd) {
                if (recomandedColor != null && !recomandedColor.isEmpty()) {
                    for (int i = 0; i < colorAttributes.size(); i++) {
                        if (recomandedColor.equals(colorAttributes.get(i).getValue())) {
                            colorAttributes.get(i).setSelected(true);
                            selectedColor = colorAttributes.get(i);
                        } else {
                            colorAttributes.get(i).setSelected(false);
                        }
                    }
                } else {
                    selectedColor = colorAttributes.get(0);
                    colorAttributes.get(0).setSelected(true);
                }
            } else {
                selectedColor = colorAttributes.get(0);
                colorAttributes.get(0).setSelected(true);
            }
        }

        // Unless a colour has been clicked or preset, every highlight is removed, even though
        // selectedColor may still be set.
        if (!colorAttributeClicked) {
            for (int i = 0; i < colorAttributes.size(); i++) {
                colorAttributes.get(i).setSelected(false);
                colorAttributes.get(i).setClicked(false);
            }
        }

        // A new colour adapter is built on each rebuild with this adapter as its callback and the
        // last bound row's views.
        colorAdapter = new ProductColorAdapter(context, colorAttributes, this, true, productPriceTemp, sizeHorizontalTemp, colorHorizontalTemp, productImageTemp, cartPositionTemp);
        colorHorizontalTemp.setAdapter(colorAdapter);
        colorAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the size picker. Filtering by colour happens only when a colour is selected. With
     * no size selected, it picks the recommended or first size and enables all sizes. Otherwise it
     * keeps the current size if the colour still offers it, or moves to the first enabled size.
     */
    public void setUpSizeList() {
        List<ProductSkus.Attributes> sizeAttributesFilterList = new ArrayList<>();
        if (selectedColor != null) {
            sizeAttributesFilterList = db.getAllSizeOfSelectedColor(true, selectedColor.getValue().toString(), storeProduct.getId(), sizeId);

            for (int i = 0; i < orgSizeAttributes.size(); i++) {
                orgSizeAttributes.get(i).setEnable(false);
                orgSizeAttributes.get(i).setSelected(false);
            }
            sizeAttributes = orgSizeAttributes;

            for (int i = 0; i < orgSizeAttributes.size(); i++) {
                for (ProductSkus.Attributes attributes : sizeAttributesFilterList) {
                    if (orgSizeAttributes.get(i).getValue().equals(attributes.getValue())) {
                        sizeAttributes.get(i).setEnable(true);
                        break;
                    }
                }
            }
        }
        // This branch enables every size afterwards, so a size picked here is not limited by the
        // colour filter.
        if (selectedSize == null) {
            if (isAdd) {
                if (recomandedSize != null && !recomandedSize.isEmpty()) {
                    for (int i = 0; i < sizeAttributes.size(); i++) {
                        if (recomandedSize.equals(sizeAttributes.get(i).getValue())) {
                            sizeAttributes.get(i).setSelected(true);
                            selectedSize = sizeAttributes.get(i);
                        } else {
                            sizeAttributes.get(i).setSelected(false);
                        }
                    }
                } else {
                    selectedSize = sizeAttributes.get(0);
                    sizeAttributes.get(0).setSelected(true);
                }
            } else {
                selectedSize = sizeAttributes.get(0);
                sizeAttributes.get(0).setSelected(true);
            }


            for (int i = 0; i < sizeAttributes.size(); i++) {
                sizeAttributes.get(i).setEnable(true);
            }
        } else {
            // An empty filter result, for example when no colour is selected, leaves the current
            // size as it is.
            if (sizeAttributesFilterList.size() > 0) {
                boolean sizeFound = false;
                for (ProductSkus.Attributes attributes : sizeAttributesFilterList) {
                    if (attributes.getValue().equals(selectedSize.getValue())) {
                        sizeFound = true;
                        break;
                    }
                }

                if (!sizeFound) {
                    for (int i = 0; i < sizeAttributes.size(); i++) {
                        if (sizeAttributes.get(i).isEnable()) {
                            sizeAttributes.get(i).setSelected(true);
                            selectedSize = sizeAttributes.get(i);
                            break;
                        }
                    }
                }
            }
            // A product without a colour attribute has nothing to filter by, so every size is
            // enabled.
            if (colorId == 0) {
                for (int i = 0; i < sizeAttributes.size(); i++) {
                    sizeAttributes.get(i).setEnable(true);
                }
            }
            for (int i = 0; i < sizeAttributes.size(); i++) {
                if (selectedSize.getValue().equals(sizeAttributes.get(i).getValue())) {
                    sizeAttributes.get(i).setSelected(true);
                    sizeAttributes.get(i).setClicked(true);
                    sizeAttributeClicked = true;
                } else {
                    sizeAttributes.get(i).setSelected(false);
                }
            }
        }

        // Unless a size has been clicked or preset, all highlights are removed while selectedSize
        // keeps its value.
        if (!sizeAttributeClicked) {
            for (int i = 0; i < sizeAttributes.size(); i++) {
                sizeAttributes.get(i).setSelected(false);
                sizeAttributes.get(i).setClicked(false);
            }
        }

        sizeAdapter = new ProductSizeAdapter(context, sizeAttributes, this, true, productPriceTemp, sizeHorizontalTemp, colorHorizontalTemp, productImageTemp, cartPositionTemp);
        sizeHorizontalTemp.setAdapter(sizeAdapter);
        sizeAdapter.notifyDataSetChanged();
    }

    /**
     * Only the first attribute of type "size" counts: it sets sizeId and the recommended size and
     * writes the label, adding "(recommended Name : value)" when a recommendation exists. Returns
     * false, leaving sizeId at 0, when there is no size attribute.
     */
    public boolean checkSize(List<StoreProduct.Attributes> attributesList) {
        for (StoreProduct.Attributes attributes : attributesList) {
            if (attributes.getType().equals("size")) {
                sizeId = attributes.getId();
                recomandedSize = attributes.getRecommendedValue();
                if (recomandedSize != null && !recomandedSize.isEmpty()) {
                    selectSizeTextTemp.setText(context.getResources().getString(R.string.select_text) + " " + attributes.getName() +
                            " (" + context.getResources().getString(R.string.recommended) + " " + attributes.getName()
                            + " : " + attributes.getRecommendedValue() + ")");
                } else {
                    selectSizeTextTemp.setText(context.getResources().getString(R.string.select_text) + " " + attributes.getName());
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Only the first "color" attribute counts. A recommended value is shown as a swatch by tinting
     * recommandedText's background, which must be a GradientDrawable. The value must be a string
     * Color.parseColor accepts, such as #RRGGBB, or parsing throws IllegalArgumentException. The
     * label then ends with " : ", followed by the swatch and the closing bracket view.
     */
    public boolean checkColor(List<StoreProduct.Attributes> attributesList) {
        for (StoreProduct.Attributes attributes : attributesList) {
            if (attributes.getType().equals("color")) {
                colorId = attributes.getId();
                recomandedColor = attributes.getRecommendedValue();
                if (recomandedColor != null && !recomandedColor.isEmpty()) {
                    recommandedTextTemp.setVisibility(View.VISIBLE);
                    recommandedBracketTextTemp.setVisibility(View.VISIBLE);
                    GradientDrawable colorDrawable = (GradientDrawable) recommandedTextTemp.getBackground();
                    colorDrawable.setColor(Color.parseColor(attributes.getRecommendedValue()));
                    selectColorTextTemp.setText(context.getResources().getString(R.string.select_text) + " " + attributes.getName() +
                            " (" + context.getResources().getString(R.string.recommended) + " " + attributes.getName() + " : ");
                } else {
                    recommandedTextTemp.setVisibility(View.GONE);
                    recommandedBracketTextTemp.setVisibility(View.GONE);
                    selectColorTextTemp.setText(context.getResources().getString(R.string.select_text) + " " + attributes.getName());
                }

                return true;
            }


        }
        return false;
    }

    /**
     * Keeps the rows whose attribute id equals sizeId and the first row for each value, in input
     * order. For example, values M, L, M give M and L. If sizeId is 0, only rows with id 0 can
     * match.
     */
    public List<ProductSkus.Attributes> findUniqueSize(List<ProductSkus.Attributes> list) {
        List<ProductSkus.Attributes> listTemp = new ArrayList<>();
        List<String> tempValue = new ArrayList<>();
        for (ProductSkus.Attributes attributes : list) {
            if (sizeId == attributes.getId()) {
                if (!tempValue.contains(attributes.getValue())) {
                    tempValue.add(attributes.getValue());
                    listTemp.add(attributes);
                }
            }
        }
        return listTemp;
    }

    /**
     * Same as findUniqueSize but filtered on colorId.
     */
    public List<ProductSkus.Attributes> findUniqueColor(List<ProductSkus.Attributes> list) {
        List<ProductSkus.Attributes> listTemp = new ArrayList<>();
        List<String> tempValue = new ArrayList<>();
        for (ProductSkus.Attributes attributes : list) {
            if (colorId == attributes.getId()) {
                if (!tempValue.contains(attributes.getValue())) {
                    tempValue.add(attributes.getValue());
                    listTemp.add(attributes);
                }
            }
        }
        return listTemp;
    }

    /**
     * Each position gets its own view type, so RecyclerView reuses a recycled holder only for the
     * same position and never carries one row's views over to another product.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return storeProducts.size();
    }

    /**
     * Caches the row's child views once per inflated layout. productPrice and progressBar are
     * looked up through com.rennonor.R, the others through the app's R.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        Context context;
        TextView productName;
        TextView selectSizeText;
        TextView productPrice;
        RecyclerView sizeHorizontalScrollView;
        RecyclerView colorHorizontalScrollView;
        Button detailsButton;
        ImageView productImage;
        ProgressBar progressBar;
        TextView selectColorText;
        TextView recommandedText, recommandedBracketText;
        View view1;

        public Holder(View itemView) {
            super(itemView);
            productName = itemView.findViewById(R.id.productName);
            selectSizeText = itemView.findViewById(R.id.selectSizeText);
            productPrice = itemView.findViewById(com.rennonor.R.id.productPrice);
            detailsButton = itemView.findViewById(R.id.detailsButton);
            productImage = itemView.findViewById(R.id.productImage);
            progressBar = itemView.findViewById(com.rennonor.R.id.progressBar);
            selectColorText = itemView.findViewById(R.id.selectColorText);
            recommandedText = itemView.findViewById(R.id.recommandedText);
            recommandedBracketText = itemView.findViewById(R.id.recommandedBracketText);
            sizeHorizontalScrollView = itemView.findViewById(R.id.sizeHorizontalScrollView);
            colorHorizontalScrollView = itemView.findViewById(R.id.colorHorizontalScrollView);
            view1 = itemView.findViewById(R.id.view1);
        }
    }
}
