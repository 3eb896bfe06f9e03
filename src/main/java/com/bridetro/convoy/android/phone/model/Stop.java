package com.bridetro.convoy.android.phone.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;

import lombok.Data;

/**
 * Represents an individual Shipment Stop
 */
@Data
public class Stop implements Parcelable
{
	/**
	 * The orders arriving at this stop.
	 */
	private ArrayList<Order> Orders;
	/**
	 * Shipment Stop document count
	 */
	private int ShipmentStopDocumentCount;
	/**
	 * The order in the shipment this stop occurs at.
	 */
	private int StopSequence;
	/**
	 * The type of this stop.
	 */
	private int StopType;
	/**
	 * The description of this stop.
	 */
	private String StopDescription;
	/**
	 * The estimated arrival or departure date of the stop's event
	 */
	private String StopDateDisplay;
	/**
	 * The start of the estimated arrival time window of the stop's event
	 */
	private String StopDateDisplayStartTime;
	/**
	 * The end of the estimated arrival time window of the stop's event
	 */
	private String StopDateDisplayEndTime;
	/**
	 * The actual date of this stop.
	 */
	private String StopActualDate;
	/**
	 * The actual arrival date
	 */
	private String StopActualArrivalDate;
	/**
	 * The actual departure date
	 */
	private String StopDepartureDate;
	/**
	 * The description of the delivery status.
	 */
	private String DeliveryStatusDescription;
	/**
	 * The code of the location for loading or unloading at this stop.
	 */
	private String LocationCode;
	/**
	 * The name of the location for loading or unloading at this stop.
	 */
	private String StopName;
	/**
	 * The reference to the location for loading or unloading at this stop.
	 */
	private String StopReference;
	/**
	 * The primary contact's name.
	 */
	private String StopContactName;
	/**
	 * The primary contact's number.
	 */
	private String StopContactPhoneNumber;
	/**
	 * The primary contact's email.
	 */
	private String StopContactEmailAddress;
	/**
	 * The primary contact's fax number.
	 */
	private String StopContactFaxNumber;
	/**
	 * The primary contact's phone number extension.
	 */
	private String StopContactPhoneExtension;
	/**
	 * The stop address first line.
	 */
	private String StreetAddress1;
	/**
	 * The stop address second line.
	 */
	private String StreetAddress2;
	/**
	 * The stop city.
	 */
	private String City;
	/**
	 * The stop state.
	 */
	private String State;
	/**
	 * The stop postal code.
	 */
	private String PostalCode;
	/**
	 * The stop country.
	 */
	private String Country;
	/**
	 * The latitude position of this stop.
	 */
	private double Latitude;
	/**
	 * The longitude position of this stop.
	 */
	private double Longitude;
	/**
	 * If true then this is the current stop.
	 */
	private boolean IsActiveStop;
	/**
	 * Whether the actual arrival is overridden.
	 */
	private boolean IsActualArrivalOverride;
	/**
	 * Whether the actual departure is overridden.
	 */
	private boolean IsActualDepartureOverride;
	/**
	 * The Shipment Stop Notes
	 */
	private ArrayList<ShipmentStopNote> ShipmentStopNotes;

	/**
	 * Android looks up this field by name to rebuild Stop instances from a parcel.
	 */
	public static final Creator<Stop> CREATOR = new Creator<Stop>() {
		@Override
		public Stop createFromParcel( Parcel in ) {
			return new Stop( in );
		}

		@Override
		public Stop[] newArray( int size ) {
			return new Stop[size];
		}
	};

	@Override
	public int describeContents() {
		// 0 means no file descriptors are written into the parcel.
		return 0;
	}

	/**
	 * The write order here must match the read order in the Parcel constructor exactly. Parcel
	 * stores no field names, so adding, removing or reordering one write without the matching read
	 * shifts every later value.
	 */
	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		int index = 0;
		if( this.Orders != null )
		{
			Parcelable[] orders = new Parcelable[ Orders.size() ];
			for (Order order : this.Orders ) {
				orders[ index++ ] = order;
			}
			dest.writeParcelableArray( orders, 0 );
		}
		else
		{
			// Writing null keeps this slot in the stream, so the reader's readParcelableArray
			// returns null and the fields after it stay aligned.
			dest.writeParcelableArray( null, 0 );
		}
		dest.writeInt( ShipmentStopDocumentCount );
		dest.writeInt( StopSequence );
		dest.writeInt( StopType );
		dest.writeString( StopDescription );
		dest.writeString( StopDateDisplay );
		dest.writeString( StopDateDisplayStartTime );
		dest.writeString( StopDateDisplayEndTime );
		dest.writeString( StopActualDate );
		dest.writeString( StopActualArrivalDate );
		dest.writeString( StopDepartureDate );
		dest.writeString( DeliveryStatusDescription );
		dest.writeString( LocationCode );
		dest.writeString( StopName );
		dest.writeString( StopReference );
		dest.writeString( StopContactName );
		dest.writeString( StopContactPhoneNumber );
		dest.writeString( StopContactEmailAddress );
		dest.writeString( StopContactFaxNumber );
		dest.writeString( StopContactPhoneExtension );
		dest.writeString( StreetAddress1 );
		dest.writeString( StreetAddress2 );
		dest.writeString( City );
		dest.writeString( State );
		dest.writeString( PostalCode );
		dest.writeString( Country );
		dest.writeDouble( Latitude );
		dest.writeDouble( Longitude );
		// Booleans travel as one byte each, 1 for true and 0 for false. The reader treats any
		// non-zero byte as true.
		dest.writeByte( (byte) ( IsActiveStop ? 1 : 0 ) );
		dest.writeByte( (byte) ( IsActualArrivalOverride ? 1 : 0 ) );
		dest.writeByte( (byte) ( IsActualDepartureOverride ? 1 : 0 ) );

		// Notes are written last and read last, so they must stay after the three boolean bytes.
		if( this.ShipmentStopNotes != null )
		{
			// index still holds the orders count from the loop above, so it must restart at zero
			// before the notes are filled in.
			index = 0;
			Parcelable[] notes = new Parcelable[ this.ShipmentStopNotes.size() ];
			for( ShipmentStopNote note : this.ShipmentStopNotes )
			{
				notes[ index++ ] = note;
			}
			dest.writeParcelableArray( notes, 0 );
		}
		else
		{
			dest.writeParcelableArray( null, 0 );
		}
	}

	protected Stop( Parcel in )
	{
		// The Order class loader lets Parcel create the Order elements. Without it, unmarshalling
		// can fail to find the class.
		Parcelable[] orderParcels = in.readParcelableArray( Order.class.getClassLoader() );
		Order[] parcelOrders = null;
		if( orderParcels != null )
		{
			// Copies into a typed Order array. An element that is not an Order makes this throw
			// ArrayStoreException.
			parcelOrders = Arrays.copyOf( orderParcels, orderParcels.length, Order[].class );
		}
		// When the parcel held null, Orders stays null rather than becoming an empty list.
		if( parcelOrders != null )
		{
			this.Orders = new ArrayList<>( Arrays.asList( parcelOrders ) );
		}
		ShipmentStopDocumentCount = in.readInt();
		StopSequence = in.readInt();
		StopType = in.readInt();
		StopDescription = in.readString();
		StopDateDisplay = in.readString();
		StopDateDisplayStartTime = in.readString();
		StopDateDisplayEndTime = in.readString();
		StopActualDate = in.readString();
		StopActualArrivalDate = in.readString();
		StopDepartureDate = in.readString();
		DeliveryStatusDescription = in.readString();
		LocationCode = in.readString();
		StopName = in.readString();
		StopReference = in.readString();
		StopContactName = in.readString();
		StopContactPhoneNumber = in.readString();
		StopContactEmailAddress = in.readString();
		StopContactFaxNumber = in.readString();
		StopContactPhoneExtension = in.readString();
		StreetAddress1 = in.readString();
		StreetAddress2 = in.readString();
		City = in.readString();
		State = in.readString();
		PostalCode = in.readString();
		Country = in.readString();
		Latitude = in.readDouble();
		Longitude = in.readDouble();
		IsActiveStop = in.readByte() != 0;
		IsActualArrivalOverride = in.readByte() != 0;
		IsActualDepartureOverride = in.readByte() != 0;

		ShipmentStopNote[] parcelNotes = null;
		Parcelable[] parcels = in.readParcelableArray( ShipmentStopNote.class.getClassLoader() );
		// Unlike orders, an empty notes array also leaves ShipmentStopNotes null. A stop written
		// with an empty notes list therefore comes back with null rather than an empty list.
		if( parcels != null && parcels.length > 0 )
		{
			parcelNotes = Arrays.copyOf( parcels, parcels.length, ShipmentStopNote[].class );
		}
		if( parcelNotes != null )
		{
			this.ShipmentStopNotes = new ArrayList<>( Arrays.asList( parcelNotes ) );
		}
	}
}
