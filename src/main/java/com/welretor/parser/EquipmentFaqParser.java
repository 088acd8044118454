/*
 * Reads equipment FAQ records from JSON and stores them in the local database. JSON text goes
 * through fastjson in parse. Files are streamed entry by entry with Android's JsonReader:
 * parseFile walks the top-level array and hands each object to readFaq, which copies the known
 * keys into an EquipmentFaq. load parses one file and saves it, while parseDirectory gathers every
 * file in the FAQ storage directory into one list and saves that list in a single call.
 */
package com.welretor.parser;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.welretor.EwinApplication;
import com.welretor.config.StoragePaths;
import com.welretor.dao.EquipmentFaq;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class EquipmentFaqParser extends BaseParser<EquipmentFaq> {
    /**
     * JSON key names matched in readFaq; equipmentTypeIdKey is looked up inside the nested
     * equipmentType object, not at the top level of a FAQ entry.
     */
    private final String faqIdKey ="equipmentFaqId";
    private final String equipmentTypeKey = "equipmentType";
    private final String equipmentTypeIdKey = "equipmentTypeId";
    private final String phenomenonKey = "phenomenon";
    private final String causeKey = "cause";
    private final String solutionKey = "solution";
    private final String createTimeKey = "createTime";
    private final String updateTimeKey = "updateTime";
    private final String statusKey = "status";

    @Override
    public List<EquipmentFaq> parse(String json) {
        return JSON.parseArray(json, EquipmentFaq.class);
    }

    @Override
    public void load(String filePath) throws JSONException {
        // Read errors are caught inside parseFile, so whatever was read before a failure is still
        // saved.
        save(parseFile(filePath));
    }

    @TargetApi(11)
    public List<EquipmentFaq> parseFile(String filePath){
        List<EquipmentFaq> list = new ArrayList<>();
        try {
            // The file must hold a JSON array of FAQ objects; on an IOException, including
            // malformed JSON, the items read so far are returned rather than an empty list.
            JsonReader reader = new JsonReader(new FileReader(new File(filePath)));
            reader.beginArray();
            while (reader.hasNext()){
                list.add(readFaq(reader));
            }
            reader.endArray();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    @TargetApi(11)
    private EquipmentFaq readFaq(JsonReader reader){
        EquipmentFaq faq = new EquipmentFaq();
        try {
            // Values are consumed in the order they appear, and every branch must read or skip
            // exactly one value, or the reader loses its place for the rest of the array.
            reader.beginObject();
            while (reader.hasNext()){
                String name = reader.nextName();
                if(name.equals(faqIdKey)){
                    faq.setEquipmentFaqId(reader.nextLong());
                }else if(name.equals(equipmentTypeKey)){
                    // Only equipmentTypeId is kept from the nested type object; its other members
                    // are skipped so the object is fully consumed before endObject.
                    reader.beginObject();
                    while (reader.hasNext()){
                        String subKey = reader.nextName();
                        if(subKey.equals(equipmentTypeIdKey)){
                            faq.setEquipmentTypeId(reader.nextLong());
                        }else{
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                }else if(name.equals(phenomenonKey)){
                    faq.setPhenomenon(reader.nextString());
                }else if(name.equals(causeKey)){
                    faq.setCause(reader.nextString());
                }else if(name.equals(solutionKey)){
                    faq.setSolution(reader.nextString());
                }else if(name.equals(createTimeKey)){
                    // Times arrive as epoch milliseconds and are wrapped in Date directly, with no
                    // time zone shift.
                    faq.setCreateTime(new Date(reader.nextLong()));
                }else if(name.equals(updateTimeKey)){
                    faq.setUpdateTime(new Date(reader.nextLong()));
                }else if(name.equals(statusKey)){
                    faq.setStatus(reader.nextInt());
                }else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On failure the partly filled object is still returned, and parseFile adds it to the
        // list.
        return faq;
    }

    @Override
    public void save(List<EquipmentFaq> list) {
        // Writes every row through the DAO's insertOrReplaceInTx in one transaction, so a record
        // whose key already exists is overwritten rather than duplicated.
        EwinApplication.getInstance().getDaoSession().getEquipmentFaqDao().insertOrReplaceInTx(list);
    }

    public void parseDirectory(){
        try {
            Log.d("parse EquipmentFaq file","start to parse file 【EquipmentFaq】 data");
            File file = new File(StoragePaths.getEquipmentFaqDirectory());
            if(file.exists() && file.isDirectory()){
                List<EquipmentFaq> messages = new ArrayList<>();
                String[] fileNames = file.list();
                for (String fileName : fileNames){
                    // The file name is appended to the directory string with no separator added,
                    // so the configured path must end in one for the result to point inside the
                    // directory.
                    List<EquipmentFaq> tmpMessages = parseFile(StoragePaths.getEquipmentFaqDirectory()+fileName);
                    messages.addAll(tmpMessages);

                }
                // All files are saved together in one call, so nothing is stored until every file
                // has been read.
                save(messages);
                Log.d("parse EquipmentFaq file","parse file 【EquipmentFaq】 success");
            }else {
                Log.d("parse EquipmentFaq file","parse file 【EquipmentFaq】 data,file non exists");
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.d("parse EquipmentFaq file","parse EquipmentFaq json file and parse success");
    }

}
