package kacang.services.indexing;

import java.io.Reader;
import java.lang.reflect.Constructor;
import java.util.StringTokenizer;

import kacang.Application;
import kacang.util.Log;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.StopAnalyzer;
import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardFilter;
import org.apache.lucene.analysis.standard.StandardTokenizer;

/**
 * Analyzer used to tokenize and filter index texts.
 */
public class KacangAnalyzer extends Analyzer {
    public static final String FILTER_PROPERTY = "kacang.services.indexing.filters";
    
    /**
     * Creates a filterd TokenStream with the specified tokenizer. Additional
     * filters are created when specified in the filter property.
     *
     * @param   field       field name for the reader
     * @param   reader      string reader
     * @return  filtered token stream
     */
    public TokenStream tokenStream(String field, Reader reader) {
        TokenStream ts = new StandardTokenizer(reader);
        ts = new StandardFilter(ts);
        
        // Read on every call, so a changed property applies to fields analyzed afterwards.
        String filters = Application.getInstance().getProperty(FILTER_PROPERTY);
        if (filters != null && !"".equals(filters)) {
            // Whitespace-separated class names applied in listed order, each wrapping the stream
            // so far; each needs a public constructor taking one TokenStream.
            StringTokenizer tokenizer = new StringTokenizer(filters);
            while (tokenizer.hasMoreTokens()) {
                String filterClass = tokenizer.nextToken();
                
                try {
                    // instantiate filter class
                    Class filterType = Class.forName(filterClass);
                    // get constructor with ts argument
                    Constructor constructor = filterType.getConstructor(new Class[] { TokenStream.class });
                    // instantiate new filter
                    ts = (TokenStream) constructor.newInstance(new Object[] { ts });
                } catch (Exception ex) {
                    Log.getLog(KacangAnalyzer.class).error("Error while instantiating filter " +
                            filterClass, ex);
                }
            }
        }
        // Lowercasing and stop words run after the custom filters, which therefore see the
        // original case.
        ts = new LowerCaseFilter(ts);
        ts = new StopFilter(ts, StopAnalyzer.ENGLISH_STOP_WORDS);
        return ts;
    }
}
