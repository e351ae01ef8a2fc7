// Stand-in for the QuickBlox SDK's QBFileResult: the successful answer of QBContent.getFile.
package com.quickblox.content.result;

import com.quickblox.content.model.QBFile;
import com.quickblox.core.result.Result;

import java.util.ArrayList;

public class QBFileResult extends Result {

    private final QBFile file;

    /**
     * @param file the file found
     */
    public QBFileResult(QBFile file) {
        super(new ArrayList<String>());
        this.file = file;
    }

    public QBFile getFile() {
        return file;
    }
}
