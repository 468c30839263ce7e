package vision.detector.options;

/**
 * Plain value holder for a detector's settings. The extras argument is ignored.
 */
public class DetectorOptions {
    public final int maxResults;
    public final int modelType;
    public final boolean enforceCertFingerprintMatch;

    public DetectorOptions(int maxResults, int modelType, boolean enforceCertFingerprintMatch, DetectorExtras detectorExtras) {
        this.maxResults = maxResults;
        this.modelType = modelType;
        this.enforceCertFingerprintMatch = enforceCertFingerprintMatch;
    }
}
