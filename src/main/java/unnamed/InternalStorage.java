/*
 * Stores Java-serialized objects under the app's private files directory, loads them back, and
 * clears that directory or the cache directory. Saves go through writeAtomically, which uses
 * writeObject to write a sibling ".tmp" file and then renames it over the target, so a failed
 * serialization leaves any earlier file in place. Reads call readObject only when the named file
 * exists. Save and delete report RESULT_OK (0) or RESULT_NG (-2); errors are caught and logged
 * through TraceLog, and null arguments short-circuit to the failure result.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class InternalStorage {
    private static final String TAG = "aon";
    /**
     * Status codes returned by the save and delete methods; 0 means success.
     */
    private static final int RESULT_OK = 0;
    private static final int RESULT_NG = -2;

    /**
     * Writes the object to "<name>.tmp" in the target's directory and then renames it onto
     * targetFile; for example, "state.dat" is first written as "state.dat.tmp". Returns
     * writeObject's code if serialization fails, RESULT_NG if the rename fails, and RESULT_OK only
     * when both steps succeed.
     */
    private static int writeAtomically(final Context context, final File targetFile, final Object object) {
        int ret = RESULT_NG;

        File outputFile = null;
        try {
            final File dir = targetFile.getParentFile();
            outputFile = new File(dir, targetFile.getName() + ".tmp");

            final int writeResult = writeObject(context, outputFile, object);
            // The early return still runs the finally block, which deletes the partial temporary
            // file because outputFile is still set.
            if(writeResult != RESULT_OK) {
                return writeResult;
            }

            // renameTo reports failure by returning false rather than by throwing, so in that case
            // ret stays RESULT_NG.
            if(outputFile.renameTo(targetFile)) {
                ret = writeResult;
            }
            // After a successful rename the temporary path no longer exists, and delete just
            // returns false. Clearing outputFile stops the finally block from trying again.
            outputFile.delete();
            outputFile = null;
        } catch(Exception e) {
            // Nothing to do.
        } finally {
            if(outputFile != null) {
                outputFile.delete();
            }
        }

        return ret;
    }


    /**
     * Returns the app's private cache directory, or null with an error logged when context is
     * null.
     */
    public static File getInternalCache(final Context context) {
        File returnValue = null;

        if(context == null) {
            TraceLog.logError("Util", TAG, "getInternalCache", "Context may not be null.");
        } else {
            returnValue = context.getCacheDir();
        }

        return returnValue;
    }

    /**
     * Same as getInternalCache, but returns the private files directory that every read, save and
     * delete here resolves file names against.
     */
    public static File getInternalFiles(final Context context) {
        File returnValue = null;

        if(context == null) {
            TraceLog.logError("Util", TAG, "getInternalFiles", "Context may not be null.");
        } else {
            returnValue = context.getFilesDir();
        }

        return returnValue;
    }

    /**
     * Returns the deserialized object, or null when an argument is null, the file is absent, or
     * readObject fails. The return value alone does not tell these cases apart.
     */
    public static Object readObjectFromInternalFiles(final Context context, final String fileName) {
        Object object = null;

        if(context == null) {
            TraceLog.logError("Util", TAG, "readObjectFromInternalFiles", "Context may not be null.");
        } else if(fileName == null) {
            TraceLog.logError("Util", TAG, "readObjectFromInternalFiles", "File name may not be null.");
        } else {
            final File parent = getInternalFiles(context);
            final File file = new File(parent, fileName);
            if(!file.exists()) {
                // Nothing to do.
            } else {
                object = readObject(context, file);
            }
        }
        // Logged on every call, including the failure paths above.
        TraceLog.logDebug("Util", TAG, "readObjectFromInternalFiles", fileName);

        return object;
    }

    /**
     * Returns RESULT_OK only after the object has been serialized and moved into place. Any null
     * argument yields RESULT_NG without touching the disk. The object must be Serializable for
     * writeObject to succeed.
     */
    public static int saveObjectToInternalFiles(final Context context, final String fileName, final Object object) {
        int ret = RESULT_NG;

        if (context == null) {
            TraceLog.logError("Util", TAG, "saveObjectToInternalFiles", "Context may not be null.");
        } else if (fileName == null) {
            TraceLog.logError("Util", TAG, "saveObjectToInternalFiles", "File name may not be null.");
        } else if (object == null) {
            TraceLog.logError("Util", TAG, "saveObjectToInternalFiles", "Object may not be null.");
        } else {
            final File parent = getInternalFiles(context);
            // mkdirs returns true only when it actually creates the directory, so this message
            // appears only when the files directory did not exist yet.
            final boolean dirCreated = parent.mkdirs();
            if (dirCreated) {
                TraceLog.logError("Util", TAG, "saveObjectToInternalFiles", "Target folder created.");
            }

            final File file = new File(parent, fileName);
            ret = writeAtomically(context, file, object);
        }
        TraceLog.logDebug("Util", TAG, "saveObjectToInternalFiles", fileName);

        return ret;
    }

    /**
     * Returns RESULT_OK whenever context and fileName are non-null, whether the file was missing
     * or File.delete returned false; only a null argument gives RESULT_NG.
     */
    public static int deleteFromInternalFiles(final Context context, final String fileName) {
        int returnValue = RESULT_NG;

        if(context == null) {
            TraceLog.logError("Util", TAG, "deleteFileFromInternalFiles", "Context may not be null.");
        } else if(fileName == null) {
            TraceLog.logError("Util", TAG, "deleteFileFromInternalFiles", "File name may not be null.");
        } else {
            final File parent = getInternalFiles(context);
            final File file = new File(parent, fileName);
            if(file.exists()) {
                file.delete();
            } else {
                TraceLog.logError("Util", TAG, "deleteFileFromInternalFiles", "File does not exist.");
            }
            returnValue = RESULT_OK;
        }
        TraceLog.logDebug("Util", TAG, "deleteFileFromInternalFiles", fileName);

        return returnValue;
    }

    /**
     * Removes everything under the cache directory and then the directory itself, because
     * deleteFolder also deletes the folder it is given.
     */
    public static void deleteInternalCache(final Context context) {
        if(context == null) {
            TraceLog.logError("Util", TAG, "deleteFolder", "Context may not be null.");
        } else {
            final File cache = getInternalCache(context);
            deleteFolder(cache);
        }
        TraceLog.logDebug("Util", TAG, "deleteInternalCache", null);
    }

    /**
     * Like deleteInternalCache, but wipes the private files directory, so every object saved by
     * saveObjectToInternalFiles is lost.
     */
    public static void deleteInternalFiles(final Context context) {
        if(context == null) {
            TraceLog.logError("Util", TAG, "deleteInternalFiles", "Context may not be null.");
        } else {
            final File files = getInternalFiles(context);
            deleteFolder(files);
        }
        TraceLog.logDebug("Util", TAG, "deleteInternalFiles", null);
    }

    /**
     * Opens the file and reads one object with ObjectInputStream; any I/O or deserialization
     * failure is logged and yields null. The finally block closes each stream inside its own try,
     * so a failure closing one does not skip the other.
     */
    private static Object readObject(final Context context, final File file) {
        Object object = null;

        FileInputStream input = null;
        ObjectInputStream inputObject = null;
        try {
            input = new FileInputStream(file);
            inputObject = new ObjectInputStream(input);
            object = inputObject.readObject();
        } catch(IOException io) {
            TraceLog.logError("Util", TAG, "readObject", io);
        } catch(Exception e) {
            TraceLog.logError("Util", TAG, "readObject", "File [" + file.getName() + "] not read");
        } finally {
            try {
                input.close();
            } catch (Exception e) {
                TraceLog.logError("Util", TAG, "readObject", "File [" + file.getName() + "] not read");
            }

            if(inputObject != null) {
                try {
                    inputObject.close();
                } catch(Exception e) {
                    // Nothing to do.
                }
            }
        }

        return object;
    }

    /**
     * Serializes the object into the file, overwriting it, and flushes both streams before setting
     * RESULT_OK. A NotSerializableException or any other IOException leaves RESULT_NG. The finally
     * block closes both streams, and writeAtomically deletes the partial file on failure.
     */
    private static int writeObject(final Context context, final File file, final Object object) {
        int returnValue = RESULT_NG;

        FileOutputStream output = null;
        ObjectOutputStream objectOutput = null;
        try {
            output = new FileOutputStream(file);

            objectOutput = new ObjectOutputStream(output);
            objectOutput.writeObject(object);
            objectOutput.flush();
            output.flush();

            returnValue = RESULT_OK;
        } catch(IOException io) {
            TraceLog.logError("Util", TAG, "saveObject", io);
        } catch(Exception e) {
            TraceLog.logError("Util", TAG, "saveObject", "File [" + file.getName() + "] not saved");
        } finally {
            try {
                output.close();
            } catch (Exception e) {
                TraceLog.logError("Util", TAG, "saveObject", "File [" + file.getName() + "] not saved");
            }

            if(objectOutput != null) {
                try {
                    objectOutput.close();
                } catch(Exception e) {
                    // Nothing to do.
                }
            }
        }

        return returnValue;
    }

    /**
     * Deletes depth first: every child goes before the directory itself, because File.delete fails
     * on a non-empty directory. When given a plain file, it deletes that file directly.
     */
    private static void deleteFolder(final File folder) {
        if(folder == null) {
            TraceLog.logError("Util", TAG, "deleteFolder", "Directory/File may not be null.");
        } else {
            try {
                if(folder.isDirectory()) {
                    final File[] files = folder.listFiles();
                    // listFiles returns null on an I/O error, so that case is handled as an empty
                    // folder.
                    final int lenFiles = (files == null) ? 0 : files.length;

                    for(int nIndex = 0; nIndex < lenFiles; nIndex++) {
                        deleteFolder(files[nIndex]);
                    }
                }
                folder.delete();
            } catch(Exception e) {
                TraceLog.logError("Util", TAG, "deleteFolder", e);
            }
        }
    }


}
