/*
 * Shows one store product passed in the launching intent: a toolbar with the product title and
 * child name, an image pager, the price, the description and optional horizontal size and color
 * lists. onCreate calls init to bind views and fonts, and onResume then reads the product-level
 * attributes. There checkSize and checkColor record the attribute ids that findUniqueSize and
 * findUniqueColor later filter on, so they must run before setUpProductPage. A product with no
 * attributes shows its first SKU's price and product media directly and keeps a cart entry built
 * from that SKU in cartTemp. Otherwise media from the first SKU, or failing that from the product,
 * go to loadPicture.
 */
package com.rennonor.SchoolDiary.activity.store;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.adapter.ProductColorAdapter;
import com.rennonor.SchoolDiary.adapter.ProductSizeAdapter;
import com.rennonor.SchoolDiary.adapter.StoreProductImageAdapter;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.MediaStore;
import com.rennonor.SchoolDiary.pojo.ProductSkus;
import com.rennonor.SchoolDiary.pojo.StoreProduct;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.view.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class SingleProductActivity extends BaseActivity {

	private Context context;
	private TextView descriptionValue,descriptionText;
	private TextView selectSizeText,selectColorText,totalPrice;
	private RecyclerView sizeHorizontalScrollView,colorHorizontalScrollView;
	private LinearLayoutManager sizeLayoutManager,colorLayoutManager;
	private ProductSizeAdapter sizeAdapter;
	private ProductColorAdapter colorAdapter;
	private StoreProduct storeProduct;
	private Child child;
	/**
	 * Stay zero until checkSize or checkColor finds an attribute typed "size" or "color"; a zero
	 * id stops setUpProductPage from building that list.
	 */
	private long sizeId,colorId;
	List<ProductSkus.Attributes> sizeAttributes,orgSizeAttributes,colorAttributes,orgColorAttributes;
	private View view1;
	/**
	 * Gathers the attributes of every SKU; once it is non-empty, setUpProductPage returns early,
	 * so a later onResume does not rebuild the lists.
	 */
	private List<ProductSkus.Attributes> allProductAttributes=new ArrayList<ProductSkus.Attributes>();
	private Toolbar toolbar;
	public ImageView imageDemo;
	private Button addToCart;
	public SqliteHelper.DatabaseHandler db;
    private ViewPager viewPager;
    private StoreProductImageAdapter storeProductImageAdapter;
    private CirclePageIndicator titleIndicator;
    private TextView textCartItemCount;
	private TextView toolBarText;
    private int cartProductCount;
	/**
	 * cartTemp is filled only in onResume's no-attribute branch, from the first SKU's id, price
	 * and price id.
	 */
	private ProductSkus.Attributes cartTemp,selectedSize,selectedColor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout_2.single_product_activity);
		context=this;
		init();
	}

	public void init(){
		// Both extras must be present, because the title and child name are read from them right
		// away.
		storeProduct=(StoreProduct) getIntent().getExtras().getSerializable("tag_ids");
    	child=(Child) getIntent().getExtras().getSerializable("child_details");
		toolbar = (Toolbar) findViewById(com.rennonor.R.id.toolbar);
		toolBarText = (TextView) findViewById(R.id.toolBarText);
		toolBarText.setText(storeProduct.getTitle());
		toolbar.setSubtitle(child.getFullName());
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				toolBarText.setTextColor(Color.WHITE);
			}
		}, 500L);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back);
		viewPager = (ViewPager)findViewById(R.id.pager);
		titleIndicator = (CirclePageIndicator)findViewById(R.id.titles);
		selectSizeText=(TextView) findViewById(R.id.selectSizeText);
		totalPrice=(TextView) findViewById(R.id.totalPrice);
		descriptionText=(TextView) findViewById(com.rennonor.R.id.descriptionText);
		descriptionValue=(TextView) findViewById(com.rennonor.R.id.descriptionValue);
		addToCart=(Button) findViewById(R.id.addToCart);
		selectColorText=(TextView) findViewById(R.id.selectColorText);
		sizeHorizontalScrollView=(RecyclerView) findViewById(R.id.sizeHorizontalScrollView);
		colorHorizontalScrollView=(RecyclerView) findViewById(R.id.colorHorizontalScrollView);
		imageDemo=(ImageView)findViewById(com.rennonor.R.id.imageDemo);
		view1=(View)findViewById(R.id.view1);

		//set the height of view pager dynamically
		int height = context.getResources().getDisplayMetrics().heightPixels;
		// The pager gets a fixed share of the screen height; for example a 1920 px screen gives
		// 1920 / 2.7 = 711.1, truncated to 711 px.
		ViewGroup.LayoutParams params = viewPager.getLayoutParams();
		params.height=(int) (height/2.7);
		viewPager.requestLayout();
		
		addToCart.setVisibility(View.GONE);
		//set layout manager for size and color
		sizeLayoutManager=new LinearLayoutManager(context);
		sizeLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		sizeHorizontalScrollView.setLayoutManager(sizeLayoutManager);
		colorLayoutManager=new LinearLayoutManager(context);
		colorLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		colorHorizontalScrollView.setLayoutManager(colorLayoutManager);
		
		//set font style
		FontUtils.setFont(context, selectSizeText, FontUtils.MYRIADPRO_SEMIBOLD, 0f);
		FontUtils.setFont(context, selectColorText, FontUtils.MYRIADPRO_SEMIBOLD, 0f);
		FontUtils.setFont(context, totalPrice, FontUtils.MYRIADPRO_SEMIBOLD, 0f);
		FontUtils.setFont(context, descriptionText, FontUtils.MYRIADPRO_SEMIBOLD, 0f);
		FontUtils.setFont(context, descriptionValue, FontUtils.MYRIADPRO_REGULAR, 0f);
		FontUtils.setFont(context, addToCart, FontUtils.MYRIADPRO_SEMIBOLD, 0f);
		FontUtils.setFont(context, toolBarText, FontUtils.MYRIADPRO_SEMIBOLD, 0f);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the size and color labels are reset each time before the
		// attribute checks.
		List<StoreProduct.Attributes> attributes=storeProduct.getAttributes();
		selectSizeText.setText(context.getResources().getString(R.string.selected_size));
		selectColorText.setText(context.getResources().getString(R.string.selected_color));
		if(attributes!=null && attributes.size()>0){

			// checkSize also stores sizeId as a side effect, and setUpProductPage relies on it;
			// the same holds for checkColor and colorId.
			if(!checkSize(attributes)){
				selectSizeText.setVisibility(View.GONE);
				sizeHorizontalScrollView.setVisibility(View.GONE);
			}
			if(!checkColor(attributes)){
				selectColorText.setVisibility(View.GONE);
				colorHorizontalScrollView.setVisibility(View.GONE);
			}
			setUpProductPage();
		}else{
			view1.setVisibility(View.GONE);
			selectSizeText.setVisibility(View.GONE);
			sizeHorizontalScrollView.setVisibility(View.GONE);
			selectColorText.setVisibility(View.GONE);
			colorHorizontalScrollView.setVisibility(View.GONE);
			// With no product attributes, the first SKU must exist, since its price fills the
			// total and the cart entry.
			totalPrice.setText(IOUtils.getFormatedAmount(context,storeProduct.getSkus().get(0).getPrice().getPrice(),loggedInUserId));
			loadPicture(storeProduct.getMedia());
			descriptionValue.setText(storeProduct.getDescription());
			// Builds the cart entry from the first SKU without any size or color.
			ProductSkus.Attributes cartAttributes = new ProductSkus.Attributes();
			cartAttributes.setSkuId(storeProduct.getSkus().get(0).getId());
			cartAttributes.setPrice(storeProduct.getSkus().get(0).getPrice().getPrice());
			cartAttributes.setPriceId(storeProduct.getSkus().get(0).getPrice().getId());
			cartTemp = cartAttributes;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				onBackPressed();
				break;
			}
		}
		return true;
	}


	public void setUpProductPage(){
		// Prevents duplicate attributes from piling up when onResume calls this again after
		// returning to the activity.
		if(!allProductAttributes.isEmpty()){
			return;
		}
		
		for(ProductSkus skus: storeProduct.getSkus()){
			for(ProductSkus.Attributes attribute:skus.getAttributes()){
				allProductAttributes.add(attribute);
			}
		}
		
//set value of size
		sizeAttributes=findUniqueSize(allProductAttributes);
		// Assigns the same list object, not a copy, so the enable and selected flags set later in
		// setUpSizeList show through both fields.
		orgSizeAttributes=sizeAttributes;
		colorAttributes=findUniqueColor(allProductAttributes);
		orgColorAttributes=colorAttributes;
		
		// A list is built only when its attribute type was found and at least one SKU carries a
		// value for it.
		if(sizeId!=0 && sizeAttributes.size()>0 ){
			setUpSizeList();
		}
		//set value of color
		if(colorId!=0 && colorAttributes.size()>0 ){

			setUpColorList();
		}
		//set price, description and media of the first sku
		setUpMediaOfProduct();
	}
	
	//set size list here
	public void setUpSizeList(){
		// The first size starts enabled and selected, so one option is always highlighted when the
		// list appears.
		if(sizeAttributes.size()>0){
			sizeAttributes.get(0).setEnable(true);
			sizeAttributes.get(0).setSelected(true);
		}
		
		sizeAdapter=new ProductSizeAdapter(context, sizeAttributes, false);
		sizeHorizontalScrollView.setAdapter(sizeAdapter);
		sizeAdapter.notifyDataSetChanged();
	}
	
	//set color list here
	public void setUpColorList(){
		// As with sizes, the first color starts enabled and selected.
		if(colorAttributes.size()>0){
			colorAttributes.get(0).setEnable(true);
			colorAttributes.get(0).setSelected(true);
		}
		colorAdapter=new ProductColorAdapter(context, colorAttributes, false);
		colorHorizontalScrollView.setAdapter(colorAdapter);
		colorAdapter.notifyDataSetChanged();
	}
	
	//set medias here
	public void setUpMediaOfProduct(){
		// Price, description and media all come from the first SKU only, whatever size or color is
		// highlighted.
		List<MediaStore> mediaList=new ArrayList<MediaStore>();
		if(storeProduct.getSkus().get(0)!=null){
			totalPrice.setText(IOUtils.getFormatedAmount(context,storeProduct.getSkus().get(0).getPrice().getPrice(),loggedInUserId));
			//set value of description.
			if(storeProduct.getSkus().get(0).getDescription()!=null){
				// The SKU's own description takes priority, and the product description is used
				// when the SKU has none.
				descriptionValue.setText(storeProduct.getSkus().get(0).getDescription());
			}else{
				descriptionValue.setText(storeProduct.getDescription());
			}
			if(storeProduct.getSkus().get(0).getMedia()!=null && storeProduct.getSkus().get(0).getMedia().size()>0){
				for(MediaStore mediaStore: storeProduct.getSkus().get(0).getMedia()){
					mediaList.add(mediaStore);
				}
			}
		}
		// Product media are used only when the first SKU supplied none, so the two sources are
		// never mixed.
		if(mediaList.size()==0 && storeProduct.getMedia()!=null && storeProduct.getMedia().size()>0){
			for(MediaStore mediaStore: storeProduct.getMedia()){
				mediaList.add(mediaStore);
			}
		}
		loadPicture(mediaList);
	}
	
	
	public List<ProductSkus.Attributes> findUniqueSize(List<ProductSkus.Attributes> attributeList){
		List <ProductSkus.Attributes> attributes=new ArrayList<ProductSkus.Attributes>();
		List<String> valueList=new ArrayList<String>();
		// Keeps the first attribute seen for each distinct value, in order; for example with
		// sizeId 3 and values S, M, S, the result holds the first S and M.
		for(ProductSkus.Attributes attribute:attributeList){
			if(sizeId ==attribute.getId()){
				// Duplicate detection compares the value strings with equals, not the attribute
				// objects.
				if(!valueList.contains(attribute.getValue())){
					valueList.add(attribute.getValue());
					attributes.add(attribute);
				}
			}
		}
		return attributes;
	}
	
	public List<ProductSkus.Attributes> findUniqueColor(List<ProductSkus.Attributes> attributeList){
		List <ProductSkus.Attributes> attributes=new ArrayList<ProductSkus.Attributes>();
		List<String> valueList=new ArrayList<String>();
		// Same filtering as findUniqueSize, keyed on colorId instead.
		for(ProductSkus.Attributes attribute:attributeList){
			if(colorId ==attribute.getId()){
				if(!valueList.contains(attribute.getValue())){
					valueList.add(attribute.getValue());
					attributes.add(attribute);
				}
			}
		}
		return attributes;
	}
	
	public boolean checkSize(List<StoreProduct.Attributes> attributeList){
		boolean retVal=false;
		// The first attribute typed "size" wins and sets sizeId; later ones are ignored.
		for(StoreProduct.Attributes attributes : attributeList){
			if(attributes.getType().equals("size")){
				sizeId=attributes.getId();
				retVal=true;
				break;
			}
		}
		return retVal;
	}
	
	public boolean checkColor(List<StoreProduct.Attributes> attributeList){
		boolean retVal=false;
		// The first attribute typed "color" wins and sets colorId.
		for(StoreProduct.Attributes attributes : attributeList){
			if(attributes.getType().equals("color")){
				colorId=attributes.getId();
				retVal=true;
				break;
			}
		}
		return retVal;
	}
	

	public void loadPicture(List<MediaStore> mediaList){
        // Only the first media URL goes into imageDemo, center-cropped, with the placeholder shown
        // if loading fails; a null or empty list sets the placeholder as the background instead.
        if(mediaList!=null && mediaList.size()>0){
        	Glide.with(context)
    		.load(mediaList.get(0).getUrl())
    		.centerCrop()  
    		.error(R.drawable.no_media_store)  
    		.into(imageDemo); 
        }else{
        	imageDemo.setBackgroundResource(R.drawable.no_media_store);
        }
		// The pager adapter is created even for an empty or null list, and each call replaces the
		// previous adapter.
		storeProductImageAdapter = new StoreProductImageAdapter(this,mediaList,storeProduct.getTitle(),child);
		viewPager.setAdapter(storeProductImageAdapter);
		titleIndicator.setViewPager(viewPager);
		// Every callback is empty, so page changes trigger no extra work here.
		titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}
}
