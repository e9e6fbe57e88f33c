/*
 * Writes a list of beans to a CSV file: first a header row, then one row per bean built from the
 * named properties through Super CSV's bean writer, and returns the file.
 */
package com.fenlerel.business.car.common.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import org.supercsv.io.CsvBeanWriter;
import org.supercsv.io.ICsvBeanWriter;
import org.supercsv.prefs.CsvPreference;

public class CSVUtil {
    /**
     * 导出csv文件下载
     */
    public static File downloadCSV(String csvFileName, List<?> dataList, String[] headers, String[] fields) throws IOException {
        File csvFile = new File(csvFileName);
        // The text is encoded as GB2312, so anyone reading the file must decode it with that
        // charset.
        OutputStreamWriter fwriter = new OutputStreamWriter(new FileOutputStream(csvFile), "GB2312");
        ICsvBeanWriter csvWriter = new CsvBeanWriter(fwriter, CsvPreference.STANDARD_PREFERENCE);

        //表头
        String[] header = headers;
        //字段列表
        String[] columns = fields;

        //写入表头，出错时也关闭文件
        try {
            csvWriter.writeHeader(header);
            for (Object data : dataList) {
                // Each entry in fields is a bean property name read in column order, so it should
                // line up one to one with headers.
                csvWriter.write(data, columns);
            }
        } finally {
            // Closing the bean writer flushes and closes the file stream, even when a write fails.
            csvWriter.close();
        }
        return csvFile;
    }
}
