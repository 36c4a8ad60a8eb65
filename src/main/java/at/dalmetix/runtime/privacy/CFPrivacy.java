/*
 * Reads device accounts and contacts from AccountManager and the contacts provider and returns
 * them as JSON arrays. init must run first so that cr and am exist. getContacts and
 * getContactsDataById each start an AsyncTask and block on get() until its doInBackground
 * finishes. Each stores the result in a field and returns that field even when the wait throws.
 * For each requested raw contact id, QueryContactDataByIds reads the provider's data rows, and
 * appendContactData sorts each row by MIME type either into the contact object or into the outer
 * per-kind arrays, which are attached after all rows are read.
 */
package at.dalmetix.runtime.privacy;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;
import android.util.Log;

import at.dalmetix.runtime.utils.CursorUtils;
import at.dalmetix.runtime.utils.JSONUtils;

import java.util.HashSet;
import java.util.concurrent.ExecutionException;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONArray;
import org.json.JSONObject;

@EBean
public class CFPrivacy
{

    /**
     * Key names shared by the account objects, the contact list entries and the contact detail
     * objects.
     */
    private static final String LABEL_NAME = "name";
    private static final String LABEL_NOTE = "note";
    private static final String LABEL_TYPE = "type";
    private static final String LABEL_RAW_ID = "raw_id";
    private static final String LABEL_COMPANY = "company";
    private static final String LABEL_TITLE = "title";
    @RootContext
    protected Context mContext;

    private ContentResolver cr;

    private AccountManager am;

    /**
     * Both start as null, so a wait that throws before any query has completed makes its getter
     * return null.
     */
    private JSONArray contactsDataFoundByID;
    private JSONArray contactsListByName;

    /**
     * Per-contact lists written by appendContactData; QueryContactDataByIds replaces them with new
     * arrays before each contact and attaches them once its rows are read.
     */
    private JSONArray addressArray;
    private JSONArray phonesArray;
    private JSONArray emailsArray;
    private JSONArray websiteArray;
    private JSONArray organizationArray;

    @AfterInject
    public void init()
    {
        this.cr = mContext.getContentResolver();
        this.am = AccountManager.get( mContext );
    }

    /**
     * Builds one object with the name and type keys per account, passing the account's index i to
     * ObjectToArray; with no accounts the array stays empty.
     */
    public JSONArray getAccounts()
    {
        Account[] accounts = am.getAccounts();

        JSONArray result = new JSONArray();


        for( int i = 0; i < accounts.length; i++)
        {
            JSONObject holder = new JSONObject();

            holder = JSONUtils.StringToObject( holder, LABEL_NAME, accounts[i].name );
            holder = JSONUtils.StringToObject( holder, LABEL_TYPE, accounts[i].type );
            result = JSONUtils.ObjectToArray( result, i, holder );
        }

        return result;
    }



    /**
     * Blocks the calling thread until the background query finishes; an InterruptedException or
     * ExecutionException is only logged.
     */
    public JSONArray getContacts()
    {
        QueryContacts qc = new QueryContacts();
        try
        {
            contactsListByName = qc.execute().get();
        }
        catch ( InterruptedException | ExecutionException e )
        {
           Log.e( this.getClass().getName(), e.toString());
        }
        return contactsListByName;
    }


    public JSONArray getContactsDataById( String raw_ids )
    {
        // Splits on commas with any surrounding whitespace, so "3, 5 ,9" gives the ids 3, 5 and 9;
        // an empty string gives a single empty id.
        String[] queryIds = raw_ids.split("\\s*,\\s*");
        QueryContactDataByIds task = new QueryContactDataByIds();
        try
        {
            // The ids become the task's varargs, and the task runs one provider query per id.
            contactsDataFoundByID = task.execute( queryIds ).get();
        }
        catch ( InterruptedException | ExecutionException e )
        {
            Log.e( this.getClass().getName(), e.toString());
        }

        return contactsDataFoundByID;
    }


    /** *******************************************
     *
     * Async contact query
     *
     * ******************************************* */

    class QueryContacts extends AsyncTask<Void, Void, JSONArray>
    {
        @Override
        protected JSONArray doInBackground( Void... params )
        {


            JSONArray contacts = new JSONArray();


            // The data table has one row per detail, so a contact appears once per phone, email
            // and so on. The HAS_PHONE_NUMBER filter keeps only rows of contacts with at least one
            // number, sorted by display name in locale order.
            Cursor contactsCursor = cr.query ( ContactsContract.Data.CONTENT_URI,
                                                null,
                                                ContactsContract.Contacts.HAS_PHONE_NUMBER + " = 1",
                                                null,
                                                ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC" );

            boolean validCursor = CursorUtils.isValid( contactsCursor );
            if ( validCursor )
            {
                // Keeps the first row seen per raw contact id: a phone row and an email row that
                // both have id 7 yield a single entry with raw_id 7 and its name.
                HashSet<String> holder = new HashSet<>();

                final String raw_id_key = ContactsContract.Data.RAW_CONTACT_ID;
                final String name_key = ContactsContract.Data.DISPLAY_NAME;

                while ( contactsCursor.moveToNext() )
                {
                    String id = contactsCursor.getString( contactsCursor.getColumnIndex( raw_id_key ) );

                    if ( !holder.contains( id ) )
                    {
                        holder.add( id );
                        String name = contactsCursor.getString( contactsCursor.getColumnIndex( name_key) );

                        JSONObject object = JSONUtils.StringToObject(new JSONObject(), LABEL_RAW_ID, id);
                        object = JSONUtils.StringToObject( object, LABEL_NAME, name );

                        contacts.put( object );
                    }
                }
                // The cursor is closed after all rows are read and before the array is returned.
                CursorUtils.closeCursor( contactsCursor );
            }
            return contacts;
        }
    }



    /**
     * Builds one object per requested raw contact id. It holds the id, name and note, plus lists
     * of websites, phones, addresses, emails and organizations.
     */
    class QueryContactDataByIds extends AsyncTask<String, Void, JSONArray>
    {
        @Override
        protected JSONArray doInBackground( String[] params )
        {
            // A task that fails leaves the field with the earlier result.
            JSONArray contactsDataFoundByID = new JSONArray();

            // params holds the ids from getContactsDataById, and each id gets its own query; an id
            // whose cursor CursorUtils.isValid rejects adds no object.
            for ( int i = 0; i < params.length; i++ )
            {
                Cursor contactDataCursor = cr.query ( ContactsContract.Data.CONTENT_URI,
                                                        null,
                                                        ContactsContract.Data.RAW_CONTACT_ID + "= ?",
                                                        new String[]{params[i]},
                                                        null );

                boolean validCursor = CursorUtils.isValid( contactDataCursor );

                if ( validCursor )
                {
                    // current contact data object
                    JSONObject currentContactData = new JSONObject ();

                    // The reset is needed because appendContactData appends to these outer fields;
                    // without it, one contact's phones and emails would carry into the next
                    // contact.
                    phonesArray = new JSONArray();
                    emailsArray = new JSONArray();
                    addressArray = new JSONArray();
                    websiteArray = new JSONArray();
                    organizationArray = new JSONArray();


                    // Each row either updates currentContactData or adds to one of the arrays,
                    // depending on its MIME type.
                    while ( contactDataCursor.moveToNext() )
                    {
                        currentContactData = appendContactData( contactDataCursor, currentContactData );
                    }

                    // The lists are attached only after every row is read, so each key holds all
                    // of that contact's entries of that kind.
                    currentContactData = JSONUtils.ArrayToObject( currentContactData, "websites", websiteArray );
                    currentContactData = JSONUtils.ArrayToObject( currentContactData, "phones", phonesArray );
                    currentContactData = JSONUtils.ArrayToObject( currentContactData, "addresses", addressArray );
                    currentContactData = JSONUtils.ArrayToObject( currentContactData, "emails", emailsArray );
                    currentContactData = JSONUtils.ArrayToObject( currentContactData, "organizations", organizationArray );

                    // Passes the request index i, so the position given to ObjectToArray follows
                    // the id order in params even when an earlier id produced no object.
                    contactsDataFoundByID = JSONUtils.ObjectToArray( contactsDataFoundByID, i, currentContactData );

                    CursorUtils.closeCursor( contactDataCursor );
                }
            }

            return contactsDataFoundByID;
        }


        /**
         * appendContactData
         *
         * @param contactDataCursor
         * @param contactData        will be returned back with added infos
         * @return the contact data with the added infos
         */
        @TargetApi ( Build.VERSION_CODES.HONEYCOMB )
        private JSONObject appendContactData( Cursor contactDataCursor, JSONObject contactData )
        {
            // The MIME type picks the kind of detail on this row; rows of other kinds match no
            // case and return contactData unchanged.
            final String mimeType = contactDataCursor.getString(
                                            contactDataCursor.getColumnIndex( ContactsContract.Data.MIMETYPE ) );
            switch ( mimeType )
            {
                case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                {
                    // get phone number & type
                    String phone =  contactDataCursor.getString(
                                    contactDataCursor.getColumnIndex( ContactsContract.CommonDataKinds.Phone.NUMBER ) );

                    // DATA2 is the type column for phone, email, postal and organization rows.
                    // getTypeLabelResource maps it to a string resource, so the key is a localized
                    // label, giving an object such as {"Mobile": number}.
                    int t = contactDataCursor.getInt( contactDataCursor.getColumnIndex( ContactsContract.Data.DATA2 ) );
                    String type = mContext.getString( ContactsContract.CommonDataKinds.Phone.getTypeLabelResource( t ) );


                    JSONObject object = new JSONObject();
                    object = JSONUtils.StringToObject( object, type, phone );

                    phonesArray.put( object );
                    break;
                }
                case ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
                {
                    // get contact name & id
                    String name = contactDataCursor.getString(
                                   contactDataCursor.getColumnIndex( ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME ) );

                    String id = contactDataCursor.getString(
                                   contactDataCursor.getColumnIndex( ContactsContract.Data.RAW_CONTACT_ID ) );

                    // raw_id and name come only from the structured-name row, so a contact without
                    // that row has neither key.
                    contactData = JSONUtils.StringToObject( contactData, LABEL_RAW_ID, id );
                    contactData = JSONUtils.StringToObject( contactData, LABEL_NAME, name );

                    break;
                }
                case ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE:
                {
                    String email = contactDataCursor.getString(
                                  contactDataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA ) );

                    int t = contactDataCursor.getInt( contactDataCursor.getColumnIndex( ContactsContract.Data.DATA2 ) );
                    String type = mContext.getString(ContactsContract.CommonDataKinds.Email.getTypeLabelResource( t ) );


                    JSONObject object = new JSONObject();
                    object = JSONUtils.StringToObject( object, type, email );

                    emailsArray.put( object );
                   

                    break;
                }
                case ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE:
                {
                    String address = contactDataCursor.getString(
                                    contactDataCursor.getColumnIndex( ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS ) );
                    // A row without a formatted address gives an entry without text.
                    if ( address != null )
                    {
                        // Flattens multi-line addresses, so "1 Main St\nSpringfield" becomes "1
                        // Main St Springfield".
                        address = address.replaceAll("\n", " ");
                    }

                    int t = contactDataCursor.getInt( contactDataCursor.getColumnIndex( ContactsContract.Data.DATA2 ) );
                    String type = mContext.getString(
                                    ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabelResource( t ) );

                    JSONObject object = new JSONObject();
                    object = JSONUtils.StringToObject( object, type, address );

                    addressArray.put( object );

                    break;
                }
                case ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE:
                {
                    String company = contactDataCursor.getString(
                                      contactDataCursor.getColumnIndex( ContactsContract.CommonDataKinds.Organization.COMPANY ) );

                    String title = contactDataCursor.getString(
                                    contactDataCursor.getColumnIndex( ContactsContract.CommonDataKinds.Organization.TITLE ) );

                    int t = contactDataCursor.getInt( contactDataCursor.getColumnIndex( ContactsContract.Data.DATA2 ) );
                    String type = mContext.getString(
                                    ContactsContract.CommonDataKinds.Organization.getTypeLabelResource( t ) );

                    JSONObject object = new JSONObject();
                    // Organization objects use the fixed company and title keys instead of a type
                    // label.
                    object = JSONUtils.StringToObject( object, LABEL_COMPANY, company );
                    object = JSONUtils.StringToObject( object, LABEL_TITLE, title );


                    organizationArray.put( object );
                    break;
                }
                case ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE:
                {
                    String note = contactDataCursor.getString(
                                    contactDataCursor.getColumnIndex( ContactsContract.CommonDataKinds.Note.NOTE ) );

                    // The note goes straight onto the contact object, not into a list.
                    contactData = JSONUtils.StringToObject( contactData, LABEL_NOTE, note );
                    break;
                }
                case ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE:
                {
                    String web = contactDataCursor.getString(contactDataCursor.getColumnIndex( ContactsContract.CommonDataKinds.Website.URL ) );

                    int t = contactDataCursor.getInt( contactDataCursor.getColumnIndex( ContactsContract.Data.DATA2 ) );
                    // Website labels come from convertWebsiteTypeById as fixed English words, not
                    // from a string resource.
                    String type = convertWebsiteTypeById(t);

                    JSONObject object = new JSONObject();
                    object = JSONUtils.StringToObject( object, type, web );

                    websiteArray.put( object );
                    break;
                }
            }
            return contactData;
        }


        /**
         * Maps a Website type constant to a fixed label; any value not listed below, such as
         * TYPE_CUSTOM, gives the empty string, so those entries are keyed by "".
         */
        private String convertWebsiteTypeById( int t )
        {
            String s;

            switch ( t )
            {
                case ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE:
                {
                    s = "Homepage";
                    break;
                }
                case ContactsContract.CommonDataKinds.Website.TYPE_BLOG:
                {
                    s = "Blog";
                    break;
                }
                case ContactsContract.CommonDataKinds.Website.TYPE_PROFILE:
                {
                    s = "Profile";
                    break;
                }
                case ContactsContract.CommonDataKinds.Website.TYPE_HOME:
                {
                    s = "Home";
                    break;
                }
                case ContactsContract.CommonDataKinds.Website.TYPE_WORK:
                {
                    s = "Work";
                    break;
                }
                case ContactsContract.CommonDataKinds.Website.TYPE_FTP:
                {
                    s = "Ftp";
                    break;
                }
                case ContactsContract.CommonDataKinds.Website.TYPE_OTHER:
                {
                    s = "Other";
                    break;
                }
                default:
                    s = "";
            }
            return s;
        }
    }


}
