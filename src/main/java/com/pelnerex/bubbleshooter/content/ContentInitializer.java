/*
 * Reads the bundled XML content asset on a background thread, builds Pack objects with their Level
 * lists, then hands them to a Handler that writes them through the content provider. The work
 * splits in two. Parsing happens in run() on this thread. The database writes happen in a Runnable
 * on whatever thread the Handler's looper serves. Each pack row is inserted first so that its
 * generated id can be copied into its levels before they are bulk-inserted. The initialized flag
 * in preferences is committed only after every pack has been written. Parser and I/O failures are
 * only logged, so nothing is posted and the flag stays unset.
 */
package com.pelnerex.bubbleshooter.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pelnerex.bubbleshooter.BubbleShooterApplication;
import com.pelnerex.bubbleshooter.database.BubbleShooterContentProvider;
import com.pelnerex.bubbleshooter.model.Level;
import com.pelnerex.bubbleshooter.model.Pack;
import com.pelnerex.bubbleshooter.util.Logger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Must be launched with start() so that the XML parsing in run() stays off the caller's thread.
 */
public class ContentInitializer extends Thread {

    private static final String CONTENT_FILE = "content.xml";

    private static final String XML_TAG_PACK = "Pack";
    private static final String XML_TAG_LEVEL = "Level";

    private static final String XML_ATTRIBUTE_NAME = "name";
    private static final String XML_ATTRIBUTE_UNLOCKED = "unlocked";
    private static final String XML_ATTRIBUTE_PATH = "path";

    private Context mContext;
    private AssetManager mAssetManager;
    private Handler mHandler;

    /**
     * The Handler chosen here decides which thread performs the inserts and the preference write.
     */
    public ContentInitializer(Context context, Handler handler) {
        mContext = context;
        mAssetManager = context.getAssets();
        mHandler = handler;
    }

    @Override
    public void run() {
        try {
            long time0 = System.currentTimeMillis();
            final List<Pack> packs = new ArrayList<>();
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document;
            // try-with-resources closes the asset stream even when parse throws; the exception
            // then reaches the catch blocks below.
            try (InputStream inputStream = new BufferedInputStream(mAssetManager.open(CONTENT_FILE))) {
                document = documentBuilder.parse(inputStream);
            }
            // getElementsByTagName walks all descendants in document order, so Pack elements are
            // found at any depth, not only under the root.
            NodeList packXmlElementsList = document.getElementsByTagName(XML_TAG_PACK);
            for (int i = 0; i < packXmlElementsList.getLength(); i++) {
                Element packXmlElement = (Element)packXmlElementsList.item(i);
                Pack pack = new Pack();
                // DOM getAttribute returns an empty string, not null, for a missing attribute, so
                // name and path are never null here.
                pack.name = packXmlElement.getAttribute(XML_ATTRIBUTE_NAME);
                pack.path = packXmlElement.getAttribute(XML_ATTRIBUTE_PATH);
                String attributeUnlocked = packXmlElement.getAttribute(XML_ATTRIBUTE_UNLOCKED);
                // A missing or empty attribute leaves the Pack's default unlocked value.
                // parseBoolean yields true only for "true" in any case, so "yes" or "1" become
                // false.
                if (!TextUtils.isEmpty(attributeUnlocked)) {
                    pack.unlocked = Boolean.parseBoolean(attributeUnlocked);
                }

                List<Level> levels = new ArrayList<>();
                // This search is limited to descendants of the current Pack element, so each pack
                // collects only the Level elements inside it.
                NodeList levelXmlElementsList = packXmlElement.getElementsByTagName(XML_TAG_LEVEL);
                for (int j = 0; j < levelXmlElementsList.getLength(); j++) {
                    Element levelXmlElement = (Element)levelXmlElementsList.item(j);
                    Level level = new Level();
                    level.name = levelXmlElement.getAttribute(XML_ATTRIBUTE_NAME);
                    level.path = levelXmlElement.getAttribute(XML_ATTRIBUTE_PATH);
                    // The same variable is reused for each level; the empty check again keeps the
                    // Level default when the attribute is absent.
                    attributeUnlocked = levelXmlElement.getAttribute(XML_ATTRIBUTE_UNLOCKED);
                    if (!TextUtils.isEmpty(attributeUnlocked)) {
                        level.unlocked = Boolean.parseBoolean(attributeUnlocked);
                    }
                    levels.add(level);
                }
                pack.levels = levels;
                packs.add(pack);
            }
            // The logged interval covers only asset reading and XML parsing, not the database
            // writes.
            long time1 = System.currentTimeMillis();
            Logger.d(getClass(), "time 1: " + (time1 - time0));

            // After posting, the packs list is only read by the Runnable; this thread does not
            // touch it again.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ContentResolver contentResolver = mContext.getContentResolver();
                    for (Pack pack : packs) {
                        // The provider returns a URI ending in the new row id, for example
                        // "packs/5". The last segment is parsed to give packId 5.
                        Uri uri = contentResolver.insert(
                                BubbleShooterContentProvider.CONTENT_URI_PACKS, pack.getContentValues());
                        int packId = Integer.valueOf(uri.getLastPathSegment());
                        long time3 = System.currentTimeMillis();
                        // A pack with no levels gives an empty array, and bulkInsert then inserts
                        // nothing.
                        ContentValues[] contentValues = new ContentValues[pack.levels.size()];
                        for (int j=0; j<pack.levels.size(); j++) {
                            Level level = pack.levels.get(j);
                            // The pack id must be set before getContentValues, because the values
                            // are copied from the level at that moment.
                            level.packId = packId;
                            contentValues[j] = level.getContentValues();
                        }
                        long time4 = System.currentTimeMillis();
                        Logger.d(getClass(), "time 2: " + (time4 - time3));

                        long time5 = System.currentTimeMillis();
                        // All levels of one pack go in a single provider transaction, so they are
                        // committed together.
                        contentResolver.bulkInsert(BubbleShooterContentProvider.CONTENT_URI_LEVELS, contentValues);
                        long time6 = System.currentTimeMillis();
                        Logger.d(getClass(), "time 3: " + (time6 - time5));
                    }
                    // commit() writes synchronously on the handler thread. It is reached only if
                    // no insert in the loop threw.
                    PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(BubbleShooterApplication.KEY_IS_DATABASE_INITIALIZED, true).commit();
                }
            });
        } catch (ParserConfigurationException e) {
            // Each failure is logged and run() returns, so no Runnable is posted and no rows are
            // written.
            Logger.e(getClass(), e);
        } catch (SAXException e) {
            Logger.e(getClass(), e);
        } catch (IOException e) {
            Logger.e(getClass(), e);
        }
    }
}
