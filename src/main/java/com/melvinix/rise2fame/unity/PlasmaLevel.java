/*
 * Builds, in code, a screen for the Plasma in-app purchase library: three buttons above two lists,
 * one of items for sale and one of purchased items. Each button, and each row's purchase button,
 * sends an asynchronous request tagged with the next value of one shared transaction counter.
 * Results come back through the PlasmaListener callbacks on this activity. On success, those
 * callbacks refill the matching ArrayAdapter or show a purchase dialog; on any non-zero status,
 * they show an error dialog. onCreate must run first, because it creates the Plasma object and
 * both adapters that every click and callback use.
 */
package com.melvinix.rise2fame.unity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.saminapp.rise2fame.R;
import com.samsungapps.plasma.ItemInformation;
import com.samsungapps.plasma.Plasma;
import com.samsungapps.plasma.PlasmaListener;
import com.samsungapps.plasma.PurchaseTicket;
import com.samsungapps.plasma.PurchasedItemInformation;

import java.util.ArrayList;

public class PlasmaLevel extends Activity implements PlasmaListener {

	/**
	 * Backs the upper list; callbacks and the Get Item List button both clear and refill it.
	 */
	private ItemInformationListAdapter __itemInformationListAdapter;
	private PurchasedItemInformationListAdapter __purchasedItemInformationListAdapter;

	/**
	 * Shared by every request; the post-increment means the first request sends 0, the next 1, and
	 * so on.
	 */
	private int __transactionId;
	private Plasma __plasma;

	private static final String __ITEM_GROUP_ID = "100000008752";
	private static final String __NULL_STRING = "null";
	private static final String __CR_LF = "\n";
	/**
	 * Each list request passes 1 as the start and this value as the count.
	 */
	private static final int __ITEM_LIST_REQUEST_COUNT = 15;

	public PlasmaLevel()
	{
		// The adapters and the Plasma object need the activity as a Context, so they are built in
		// onCreate, not here.
		__itemInformationListAdapter = null;
		__purchasedItemInformationListAdapter = null;

		__transactionId = 0;
		__plasma = null;		
	}

	private void showErrorDialog(int errorCode, String errorMessage)
	{
		// Puts the status code after the text, e.g. code 7 gives "Failed to purchase the item
		// (7)".
		String errorMessageWithCode = String.format("%s (%d)", errorMessage, errorCode);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle("Error");
		alertDialogBuilder.setMessage(errorMessageWithCode);

		alertDialogBuilder.show();
	}
	
	/**
	 * Shows five labelled lines joined by newlines, with no newline after the price. Any null
	 * field prints as the literal "null", and the purchase date uses its toString form.
	 */
	private void showPurchaseDialog(PurchasedItemInformation purchasedItemInformation)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		StringBuilder purchasedItemInformationStringBuilder = null;
		
		purchasedItemInformationStringBuilder = new StringBuilder();
								
		purchasedItemInformationStringBuilder.append("Item name: ");
		purchasedItemInformationStringBuilder.append(purchasedItemInformation.getItemName() != null ? purchasedItemInformation.getItemName() : __NULL_STRING);
		purchasedItemInformationStringBuilder.append(__CR_LF);
		purchasedItemInformationStringBuilder.append("Item ID: ");	
		purchasedItemInformationStringBuilder.append(purchasedItemInformation.getItemId() != null ? purchasedItemInformation.getItemId() : __NULL_STRING);
		purchasedItemInformationStringBuilder.append(__CR_LF);
		purchasedItemInformationStringBuilder.append("Payment ID: ");
		purchasedItemInformationStringBuilder.append(purchasedItemInformation.getPaymentId() != null ? purchasedItemInformation.getPaymentId() : __NULL_STRING);					
		purchasedItemInformationStringBuilder.append(__CR_LF);
		purchasedItemInformationStringBuilder.append("Purchase date: ");	
		purchasedItemInformationStringBuilder.append(purchasedItemInformation.getPurchaseDate() != null ? purchasedItemInformation.getPurchaseDate().toString() : __NULL_STRING);
		purchasedItemInformationStringBuilder.append(__CR_LF);
		purchasedItemInformationStringBuilder.append("Price: ");
		purchasedItemInformationStringBuilder.append(purchasedItemInformation.getItemPriceString() != null ? purchasedItemInformation.getItemPriceString() : __NULL_STRING);					

		alertDialogBuilder.setTitle("Purchase information");
		alertDialogBuilder.setMessage(purchasedItemInformationStringBuilder.toString());

		alertDialogBuilder.show();		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Views are stacked in the order they are added, so the buttons sit above the two lists.
		LinearLayout main = new LinearLayout(this);
		main.setOrientation(LinearLayout.VERTICAL);
		
		Button btnGetItemList = new Button(this);
		Button btnSimplePurchase = new Button(this);
		Button btnGetPurchasedItemList =new Button(this);
		ListView lsvItemList = new ListView(this);
		ListView lsvPurchasedItemList = new ListView(this);

		btnGetPurchasedItemList.setText("Get Purchased Item List");
		btnGetItemList.setText("Get Item List");
		btnSimplePurchase.setText("Simple Purchase");		
		
		main.addView(btnGetItemList);
		main.addView(btnSimplePurchase);
		main.addView(btnGetPurchasedItemList);
		main.addView(lsvItemList);
		main.addView(lsvPurchasedItemList);		
		
		setContentView(main);

		// Registering this activity as listener routes every result to the callbacks below.
		__plasma = new Plasma(__ITEM_GROUP_ID, this);
		__plasma.setPlasmaListener(this);
		__plasma.setDeveloperFlag(1);

		ArrayList<ItemInformation> itemInformationList = new ArrayList<ItemInformation>();

		// Both adapters share the row layout. Each one keeps a reference to the list it is given,
		// so its getView reads the same list that clear and add change.
		__itemInformationListAdapter = new ItemInformationListAdapter(this, R.layout.row, itemInformationList);

		ArrayList<PurchasedItemInformation> purchasedItemInformationList = new ArrayList<PurchasedItemInformation>();

		__purchasedItemInformationListAdapter = new PurchasedItemInformationListAdapter(this, R.layout.row, purchasedItemInformationList);

		lsvItemList.setAdapter(__itemInformationListAdapter);
		lsvPurchasedItemList.setAdapter(__purchasedItemInformationListAdapter);

		lsvPurchasedItemList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				PurchasedItemInformation purchasedItemInformation = null;

				// The item is read from the adapter at the tapped position, so the dialog matches
				// the row.
				purchasedItemInformation = (PurchasedItemInformation)parent.getAdapter().getItem(position);

				showPurchaseDialog(purchasedItemInformation);
			}    		
		});	

		btnSimplePurchase.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{					
				// Sends only a transaction ID and no item ID; the outcome arrives in
				// onPurchaseItemFinished.
				__plasma.requestPurchaseItem(__transactionId ++);
			}	
		});	

		btnGetItemList.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clearing first empties the list at once; it stays empty if the request fails,
				// since the error path adds nothing.
				__itemInformationListAdapter.clear();					
				__plasma.requestItemInformationList(__transactionId ++, 1, __ITEM_LIST_REQUEST_COUNT);
			}	
		});	

		btnGetPurchasedItemList.setOnClickListener(new View.OnClickListener()
		{
			@Override

			public void onClick(View v)
			{					
				__purchasedItemInformationListAdapter.clear();					

				__plasma.requestPurchasedItemInformationList(__transactionId ++, 1, __ITEM_LIST_REQUEST_COUNT);


				
			}	
		});	
	}

	@Override
	public void onPurchaseItemInitialized(int transactionId, int statusCode, PurchaseTicket purchaseTicket) 
	{
		//Unused callback method
	}

	@Override
	public void onItemInformationListReceived(int transactionId, int statusCode, ArrayList<ItemInformation> itemInformationList)
	{
		ItemInformation itemInformation = null;

		switch (statusCode)
		{
		// Status 0 is handled as success. The list is cleared again before copying, so when
		// several responses arrive, only the last successful one is shown, without duplicates.
		case 0:

			__itemInformationListAdapter.clear();

			for(int i=0; i<itemInformationList.size(); i++)
			{					
				itemInformation = itemInformationList.get(i);
				__itemInformationListAdapter.add(itemInformation);
			}

			__itemInformationListAdapter.notifyDataSetChanged();

			break;

		// Any non-zero status leaves the list as it was and shows the code in an error dialog.
		default:

			String errorMessage = "Failed to retrieve the item list";

			showErrorDialog(statusCode, errorMessage);

			break;
		}
	}		

	@Override
	public void onPurchasedItemInformationListReceived(int transactionId, int statusCode, ArrayList<PurchasedItemInformation> purchasedItemInformationList) 
	{
		PurchasedItemInformation purchasedItemInformation = null;

		switch (statusCode)
		{      
		// Same pattern as the item list: clear, copy each entry in order, then notify the
		// ListView.
		case 0:

			__purchasedItemInformationListAdapter.clear();

			for(int i=0; i<purchasedItemInformationList.size(); i++)
			{					
				purchasedItemInformation = purchasedItemInformationList.get(i);
				__purchasedItemInformationListAdapter.add(purchasedItemInformation);
			}

			__purchasedItemInformationListAdapter.notifyDataSetChanged();

			break;

		default:

			String errorMessage = "Failed to retrieve the purchase list";

			showErrorDialog(statusCode, errorMessage);

			break;
		}
	}

	@Override
	public void onPurchaseItemFinished(int transactionId, int statusCode, PurchasedItemInformation purchasedItemInformation) 
	{
		switch (statusCode)
		{
		// Status 0 shows the details of the purchased item.
		case 0:

			showPurchaseDialog(purchasedItemInformation);

			break;

		// Status 100 returns without any dialog; every other non-zero status falls through to the
		// error dialog.
		case 100:

			break;

		default:

			String errorMessage = "Failed to purchase the item";
			showErrorDialog(statusCode, errorMessage);

			break;
		}
	}	

	/**
	 * Binds items for sale to rows with name, price, description and a purchase button.
	 */
	private class ItemInformationListAdapter extends ArrayAdapter<ItemInformation>
	{
		private ArrayList<ItemInformation> __itemInformationList;

		public ItemInformationListAdapter(Context context, int textViewResourceId, ArrayList<ItemInformation> objects) 
		{
			super(context, textViewResourceId, objects);

			__itemInformationList = null;

			__itemInformationList = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View view = convertView;

			// Reuses the recycled row view when given one and inflates a new row only when there
			// is none.
			if (view == null) 
			{
				final LayoutInflater viewInflater = getLayoutInflater();
				view = viewInflater.inflate(R.layout.row, null);
			}

			final ItemInformation item = __itemInformationList.get(position);

			if (item != null)
			{
				TextView txvItemName = (TextView)view.findViewById(R.id.txvItemName);
				txvItemName.setText(item.getItemName() != null ? item.getItemName() : __NULL_STRING);				

				TextView txvItemPrice = (TextView)view.findViewById(R.id.txvItemPrice);
				txvItemPrice.setText(item.getItemPriceString() != null ? item.getItemPriceString() : __NULL_STRING);				

				TextView txvItemDescription = (TextView)view.findViewById(R.id.txvItemDescription);
				txvItemDescription.setText(item.getItemDescription() != null ? item.getItemDescription() : __NULL_STRING);				

				Button btnPurchaseItem = (Button)view.findViewById(R.id.btnPurchaseItem);

				// A new listener is set on every bind, capturing this position's item, so a
				// recycled row buys the item it now shows. Each press takes a fresh transaction
				// ID.
				btnPurchaseItem.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{							
						__plasma.requestPurchaseItem(__transactionId ++, item.getItemId());
					}	
				});	
			}

			return view;
		}
	}

	/**
	 * Reuses the same row layout for purchases, putting the payment ID where the description goes.
	 */
	private class PurchasedItemInformationListAdapter extends ArrayAdapter<PurchasedItemInformation>
	{
		private ArrayList<PurchasedItemInformation> __purchasedItemInformationList;

		public PurchasedItemInformationListAdapter(Context context, int textViewResourceId, ArrayList<PurchasedItemInformation> objects) 
		{
			super(context, textViewResourceId, objects);

			__purchasedItemInformationList = null;

			__purchasedItemInformationList = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View view = convertView;

			if (view == null) 
			{
				final LayoutInflater viewInflater = getLayoutInflater();
				view = viewInflater.inflate(R.layout.row, null);
			}

			PurchasedItemInformation item = __purchasedItemInformationList.get(position);

			if (item != null)
			{
				TextView txvItemName = (TextView)view.findViewById(R.id.txvItemName);
				txvItemName.setText(item.getItemName() != null ? item.getItemName() : __NULL_STRING);				

				TextView txvItemPrice = (TextView)view.findViewById(R.id.txvItemPrice);
				txvItemPrice.setText(item.getItemPriceString() != null ? item.getItemPriceString() : __NULL_STRING);				

				TextView txvItemDescription = (TextView)view.findViewById(R.id.txvItemDescription);
				txvItemDescription.setText(item.getPaymentId() != null ? item.getPaymentId() : __NULL_STRING);				

				TextView txvPurchaseDate = (TextView)view.findViewById(R.id.txvPurchaseDate);
				txvPurchaseDate.setText(item.getPurchaseDate() != null ? item.getPurchaseDate().toString() : __NULL_STRING);	
				// Visibility is set on each bind: the date is shown and the purchase button
				// hidden.
				txvPurchaseDate.setVisibility(View.VISIBLE);

				Button btnPurchaseItem = (Button)view.findViewById(R.id.btnPurchaseItem);				
				btnPurchaseItem.setVisibility(View.GONE);
			}

			return view;
		}
	}
}
