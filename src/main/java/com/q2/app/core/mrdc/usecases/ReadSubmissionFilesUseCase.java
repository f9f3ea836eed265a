/*
 * Reads two text files holding Base64 data for the check's front and back, and returns their
 * contents together. Each file is read line by line and the line breaks are dropped, so Base64
 * written with line wrapping comes back as one continuous string. An IOException from either file
 * sends onError, and neither string is delivered.
 */
package com.q2.app.core.mrdc.usecases;

import com.q2.q2_utils.threading.UseCase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ReadSubmissionFilesUseCase extends UseCase<ReadSubmissionFilesUseCase.RequestValues, ReadSubmissionFilesUseCase.ResponseValue> {

    /**
     * readLine strips line terminators, so the lines "AB", "CD" and "EF" produce "ABCDEF". An
     * empty file produces an empty string. The reader is closed by try-with-resources even when
     * reading fails.
     */
    private String readBase64DataFromFile(File checkSideFile) throws IOException {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader br = new BufferedReader( new FileReader(checkSideFile) )) {
            String line;
            while((line = br.readLine()) != null) sb.append(line);
        }
        return sb.toString();
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        try {
            // The front file is read before the back file; if reading the front file throws, the
            // back file is never opened.
            String frontBase64 = readBase64DataFromFile(RequestValues.frontFileOf(requestValues)),
                    backBase64 = readBase64DataFromFile(RequestValues.backFileOf(requestValues));

            getUseCaseCallback().onSuccess(new ResponseValue(frontBase64, backBase64));
        } catch (IOException e) {
            e.printStackTrace();
            getUseCaseCallback().onError();
        }
    }

    public static final class RequestValues implements UseCase.Request {
        private final File frontFile, backFile;

        public RequestValues(File frontFile, File backFile) {
            this.frontFile = frontFile;
            this.backFile = backFile;
        }
        static File frontFileOf(RequestValues rv) {
            return rv.frontFile;
        }
        static File backFileOf(RequestValues rv) {
            return rv.backFile;
        }
    }

    public static final class ResponseValue implements UseCase.Response {
        private final String frontData, backData;

        public ResponseValue(String frontData, String backData) {
            this.frontData = frontData;
            this.backData = backData;
        }

        public String getBackData() { return backData; }

        public String getFrontData() {
            return frontData;
        }
    }
}
