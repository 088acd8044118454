/*
 * Shows the rows of an SQL query, passed in the launching intent, as a paged table with a left
 * index list and a horizontally scrolling data grid. Both lists are fed from one shared map of row
 * number to column strings. Each page is fetched by adding a limit clause to the query. The cursor
 * is copied in full into dataMap and columnNames and then closed. Column headers are built once,
 * after the first page loads, from the names that load collected.
 */
package com.welretor.activity.debug;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.DbRowAdapter;
import com.welretor.adapter.IndexAdapter;
import com.welretor.dao.DaoSession;
import com.welretor.util.PageNavigator;
import com.welretor.view.CommonTitleView;
import com.welretor.view.NoscrollListView;
import com.welretor.view.SyncHorizontalScrollView;
import com.welretor.view.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.database.Database;

public class ShowDBActivity extends BaseActivity {
    
    private NoscrollListView leftListView;
    private NoscrollListView dataListView;
    private IndexAdapter leftAdapter;
    private DbRowAdapter dataAdapter;
    
    private SyncHorizontalScrollView dataScroll;
    private SyncHorizontalScrollView headerScroll;
    private LinearLayout titleContainer;
    
    /**
     * Key is the row's position within the current page, starting at 0; value is that row's
     * strings in cursor column order. The same instance goes to both adapters, and loadData clears
     * and refills it in place.
     */
    private Map<Integer, List<String>> dataMap = new HashMap<>();
    private Cursor cursor = null;//游标
    
    private List<String> columnNames = new ArrayList<>();//列名
    
    private int pageNumber = 1;//当前页面
    private int pageSize;//每有页显示多少条
    
    private  TextView previousPageView;
    private TextView nextPageView;
    private TextView currentPageView;
    private ScrollView contentScroll;
    
    private String sql;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_db_show);
        // Falls back to 20 rows per page when the intent carries no page_size extra.
        pageSize = getIntent().getIntExtra("page_size",20);
        sql = getIntent().getStringExtra("sql");
        initTitle();
        initViews();
    }
    
    private void initTitle()
    {
        CommonTitleView commonTitleView = (CommonTitleView) findViewById(R.id.title);
        commonTitleView.setTitleText("查询结果");
        commonTitleView.setLeftOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PageNavigator.finishActivitySlide(ShowDBActivity.this);
            }
        });
    }
    
    private void initViews()
    {
        leftListView = (NoscrollListView) findViewById(R.id.lv_left);
        dataListView = (NoscrollListView) findViewById(R.id.lv_data);
        contentScroll = (ScrollView) findViewById(R.id.scroll_content);
        
        dataScroll = (SyncHorizontalScrollView) findViewById(R.id.data_horizontal);
        headerScroll = (SyncHorizontalScrollView) findViewById(R.id.header_horizontal);
        titleContainer = (LinearLayout) findViewById(R.id.lin_year_title);
        
        previousPageView = (TextView) findViewById(R.id.last_page);
        nextPageView = (TextView) findViewById(R.id.next_page);
        currentPageView = (TextView) findViewById(R.id.current_page);
        
        // Each scroller holds the other, so scrolling the header row or the data grid sideways
        // keeps the two aligned.
        dataScroll.setScrollView(headerScroll);
        headerScroll.setScrollView(dataScroll);
        
        leftAdapter = new IndexAdapter(ShowDBActivity.this, dataMap);
        leftListView.setAdapter(leftAdapter);
        
        dataAdapter = new DbRowAdapter(ShowDBActivity.this, dataMap);
        dataListView.setAdapter(dataAdapter);
        
        // Must come before fillColumnHeaders, because only loadData fills columnNames, which the
        // headers are built from.
        loadData();
        fillColumnHeaders();
        
//        初始化上下页的事件处理类数据
        previousPageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Page 1 is the lowest page; pressing back on it only shows a toast and does not
                // run the query.
                if(pageNumber==1)
                {
                    ToastHelper.showToastDefault(getApplicationContext(),getString(R.string.is_home_page));
                }
                else
                {
                    pageNumber--;
                    currentPageView.setText(""+pageNumber);
                    loadData();
                    
                }
            }
        });
        
        nextPageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pageNumber++;
                currentPageView.setText(""+pageNumber);
                loadData();
                // Scroll positions are reset so the new page opens at its first row and first
                // column.
                contentScroll.scrollTo(0,0);
                dataScroll.scrollTo(0,0);
                headerScroll.scrollTo(0,0);
            }
        });
        
    }
    
    private void loadData(){
        columnNames.clear();
        dataMap.clear();
        try
        {
            // A null return makes the next cursor call throw, and the catch below reports that as
            // a query error toast.
            cursor = queryPage();
            //滚动游标并获得列名
            for(int i=0;i<cursor.getColumnCount();i++)
            {
                columnNames.add(cursor.getColumnName(i));
            }
            int index = 0;
            // index restarts at 0 on every page, so map keys are relative to the page, not to the
            // whole result.
            while (cursor.moveToNext()){
                List<String> rowData = new ArrayList<>();
                for(int i=0;i<cursor.getColumnCount();i++){
                    // Every column is read as a string, whatever its stored type.
                    String data= cursor.getString(i);
                    rowData.add(data);
                }
                dataMap.put(index,rowData);
                index++;
            }
            
            leftAdapter.setData(dataMap);
            dataAdapter.setData(dataMap);
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ToastHelper.showToastDefault(getApplicationContext(),"查询错误"+e);
        }
        finally
        {
            // Closing here is possible because the adapters only use the strings copied into
            // dataMap.
            if(cursor!=null)
                cursor.close();
        }
        
    }
    
    private void fillColumnHeaders()
    {
        for (String columnName : columnNames)
        {
            // One header cell is inflated per column and appended in column order, matching the
            // order of values in each row.
            LinearLayout item = (LinearLayout) LayoutInflater.from(getApplication()).inflate(R.layout.list_db_show_haad_item,null);
            TextView columnNameView = (TextView)item.findViewById(R.id.tv_data);
            columnNameView.setText(columnName);
            titleContainer.addView(item);
        }
    }
    
    //分页查询数据库
    public Cursor queryPage() throws Exception
    {
        // Example: pageNumber 3 with pageSize 20 gives offset 40, so the query ends in "limit
        // 40,20" and returns result rows 41 to 60.
        int offset = (pageNumber - 1) * pageSize;
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null)
        {
            Database db = daoSession.getDatabase();
            if (db != null)
            {
                // Uses SQLite's "limit offset,count" form with no bind arguments.
                return db.rawQuery(sql + " limit " + offset + "," +pageSize,new String[]{});
            }
        }
        // Reached when the application has no DAO session or the session has no database.
        return null;
    }
    
}
