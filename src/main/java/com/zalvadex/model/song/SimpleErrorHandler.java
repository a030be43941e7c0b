/*
 * Implements a SAX ErrorHandler that logs the message of each warning, error and fatal error at
 * WARNING level. It rethrows none of them, so a recoverable error does not stop the parse.
 */
package com.zalvadex.model.song;

import com.zalvadex.common.tools.Log;

import java.util.logging.Level;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class SimpleErrorHandler implements ErrorHandler {

    public SimpleErrorHandler() {
    }

    public void warning(SAXParseException exception) throws SAXException {
		Log.logger.log(Level.WARNING, exception.getMessage());
    }


	
    public void error(SAXParseException exception) throws SAXException {

		Log.logger.log(Level.WARNING, exception.getMessage());
    }

    public void fatalError(SAXParseException exception) throws SAXException {
        Log.logger.log(Level.WARNING, exception.getMessage());
    }

} // class SimpleErrorHandler
