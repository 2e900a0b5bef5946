/*
 * Maps a user's course render response through Gson: CourseTocModel holds a UserCourseRender,
 * which holds a Course whose courseTocs form a tree of CourseToc nodes, each with child
 * CourseTocs, CourseArtifacts, AssetCourse files and Properties holding an Assessment. Most String
 * getters return "" and list getters a new empty list when the field is null, while wrapper types
 * (Boolean, Integer, Long) and a few raw String getters return null when absent. Some fields, such
 * as download state, expansion state and the attached adapter, are also written at runtime through
 * setters. All nested types are inner, non-static classes.
 */
package com.telraria.magicbox.library.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.library.adapters.CourseTocAdapter;

import java.util.ArrayList;
import java.util.List;

public class CourseTocModel {

    /**
     * Root of the payload; the getter returns it as is, so it is null when the key is missing.
     */
    @SerializedName("userCourseRender")
    public UserCourseRender userCourseRender;

    public UserCourseRender getUserCourseRender() {
        return userCourseRender;
    }

    /**
     * The top-level course: its metadata plus the first level of the table of contents in
     * courseTocs.
     */
    public class Course {
        @SerializedName("status")
        private String status;
        @SerializedName("type")
        private String type;
        @SerializedName("title")
        private String title;
        @SerializedName("displayTitle")
        private String displayTitle;
        @SerializedName("body")
        private String body;

        @SerializedName("_id")
        private String id;
        @SerializedName("isShared")
        private Boolean isShared;
        @SerializedName("assetCourse")
        private List<AssetCourse> assetCourse = new ArrayList<>();
        @SerializedName("hasPreview")
        private Boolean hasPreview;
        @SerializedName("courseTocs")
        private List<CourseToc> courseTocs = new ArrayList<>();

        /**
         * Every String getter in Course returns "" for null, so callers can compare values without
         * a null check.
         */
        public String getId() {
            return id != null ? id : "";
        }

        public String getStatus() {
            return status != null ? status : "";
        }

        public String getTitle() {
            return title != null ? title : "";
        }

        public String getDisplayTitle() {
            return displayTitle != null ? displayTitle : "";
        }

        public String getBody() {
            return body != null ? body : "";
        }

        public List<AssetCourse> getAssetCourse() {
            return assetCourse != null ? assetCourse : new ArrayList<AssetCourse>();
        }

        /**
         * Boolean wrappers are null when the key is absent, so unboxing them directly can throw.
         */
        public Boolean getHasPreview() {
            return hasPreview;
        }

        public Boolean getShared() {
            return isShared;
        }

        public String getType() {
            return type != null ? type : "";
        }

        /**
         * The fallback list is a new object on each call, so anything added to it is lost; only a
         * non-null field gives a list that writes back into the model.
         */
        public List<CourseToc> getCourseTocs() {
            return courseTocs != null ? courseTocs : new ArrayList<CourseToc>();
        }

        /**
         * A null argument is ignored and the current list is kept, so this setter never makes the
         * field null.
         */
        public void setCourseTocs(List<CourseToc> courseTocs) {
            if (courseTocs != null)
                this.courseTocs = courseTocs;
        }
    }


    /**
     * One downloadable file attached to a course, artifact or TOC entry. It combines server
     * metadata with download state (id, progress, local path, extracting) that the app updates
     * through setters.
     */
    public class AssetCourse {
        @SerializedName("downloadId")
        private String downloadId;
        /**
         * Primitive fields are false or 0 when the key is missing.
         */
        @SerializedName("isDownloaded")
        private boolean isDownloaded;
        @SerializedName("totalDownloaded")
        private int totalDownloaded;
        @SerializedName("progress")
        private int progress;
        @SerializedName("localPath")
        private String localPath;
        @SerializedName("isExtracting")
        private boolean isExtracting;

        private boolean isFinalising;

        public boolean isFinalising() {
            return isFinalising;
        }

        public void setFinalising(boolean finalising) {
            isFinalising = finalising;
        }

        @SerializedName("title")
        private String title;
        @SerializedName("productId")
        private int productId;
        @SerializedName("mimeType")
        private String mimeType;
        /**
         * This field is public, and so are contentVersion, readerThemeVersion, newContentVersion,
         * forceUpdate, contentAesKey, assignmentModifiedDate and thumbnailImage, so any of them
         * can be changed without going through a setter.
         */
        @SerializedName("readerThemeId")
        public int readerThemeId;
        @SerializedName("size")
        private long size;
        @SerializedName("originalFileName")
        private String originalFileName;
        @SerializedName("path")
        private String path;
        @SerializedName("_id")
        private String id;
        @SerializedName("filename")
        private String filename;
        @SerializedName("description")
        private String description;
        @SerializedName("androidStreamingPath")
        private String androidStreamingPath;

        @SerializedName("assetType")
        private String assetType;

        /**
         * getContentVersion returns this raw and it may be null, while getNewContentVersion turns
         * a null newContentVersion into "".
         */
        @SerializedName("contentVersion")
        public String contentVersion;
        @SerializedName("readerThemeVersion")
        public int readerThemeVersion;
        @SerializedName("thumbnailVersion")
        private int thumbnailVersion;
        @SerializedName("newContentVersion")
        public String newContentVersion;

        /**
         * getForceUpdate and forceUpdate() both return this same raw value, which may be null.
         */
        @SerializedName("forceUpdate")
        public String forceUpdate;
        public String getNewContentVersion() {
            return newContentVersion != null ? newContentVersion : "";
        }

        public void setNewContentVersion(String newContentVersion) {
            this.newContentVersion = newContentVersion;
        }

        /**
         * A Long wrapper, so getLikeCount returns null when the key is absent.
         */
        @SerializedName("likeCount")
        private Long likeCount;
        @SerializedName("libraryTypeEnum")
        private String libraryTypeEnum;
        @SerializedName("contentAesKey")
        public String contentAesKey;
        @SerializedName("assignmentModifiedDate")
        public String assignmentModifiedDate;

        public String getThumbnailImage() {
            return thumbnailImage != null ? thumbnailImage : "";
        }

        public void setThumbnailImage(String thumbnailImage) {
            this.thumbnailImage = thumbnailImage;
        }

        @SerializedName("thumbnailImage")
        public String thumbnailImage;


        public void setContentVersion(String contentVersion) {
            this.contentVersion = contentVersion;
        }

        public String getAssignmentModifiedDate() {
            return assignmentModifiedDate != null ? assignmentModifiedDate : "";
        }

        public void setAssignmentModifiedDate(String assignmentModifiedDate) {
            this.assignmentModifiedDate = assignmentModifiedDate;
        }

        public String getForceUpdate() {
            return forceUpdate;
        }

        public void setForceUpdate(String forceUpdate) {
            this.forceUpdate = forceUpdate;
        }

        public String getDownloadId() {
            return downloadId;
        }

        public void setDownloadId(String downloadId) {
            this.downloadId = downloadId;
        }

        public boolean isDownloaded() {
            return isDownloaded;
        }

        public void setDownloaded(boolean downloaded) {
            isDownloaded = downloaded;
        }

        public int getTotalDownloaded() {
            return totalDownloaded;
        }

        public void setTotalDownloaded(int totalDownloaded) {
            this.totalDownloaded = totalDownloaded;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public String getLocalPath() {
            return localPath;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public boolean isExtracting() {
            return isExtracting;
        }

        public void setExtracting(boolean extracting) {
            isExtracting = extracting;
        }

        public String getId() {
            return id != null ? id : "";
        }

        public String getTitle() {
            return title != null ? title : "";
        }

        public String getAssetType() {
            return assetType != null ? assetType : "";
        }

        public long getSize() {
            return size;
        }

        public String getMimeType() {
            return mimeType != null ? mimeType : "";
        }

        public String getPath() {
            return path != null ? path : "";
        }

        public String getFilename() {
            return filename != null ? filename : "";
        }

        public String getDescription() {
            return description != null ? description : "";
        }

        public String getOriginalFileName() {
            return originalFileName != null ? originalFileName : "";
        }

        public Long getLikeCount() {
            return likeCount;
        }

        public String getAndroidStreamingPath() {
            return androidStreamingPath != null ? androidStreamingPath : "";
        }

        public int getProductId() {
            return productId;
        }

        public String getLibraryTypeEnum() {
            return libraryTypeEnum != null ? libraryTypeEnum : "";


        }

        public String getContentAesKey() {
            return contentAesKey != null ? contentAesKey : "";
        }

        public int getReaderThemeId() {
            return readerThemeId;
        }

        public int getReaderThemeVersion() {
            return readerThemeVersion;
        }

        public int getThumbnailVersion() {
            return thumbnailVersion;
        }

        public String forceUpdate() {
            return forceUpdate;
        }

        public String getContentVersion() {
            return contentVersion;
        }

        public void setReaderThemeVersion(int readerThemeVersion) {
            this.readerThemeVersion = readerThemeVersion;
        }

        public void setReaderThemeId(int readerThemeId) {
            this.readerThemeId = readerThemeId;
        }
    }


    /**
     * Optional extra data of a TOC entry: a link and an assessment.
     */
    public class Properties {
        @SerializedName("assessment")
        private Assessment assessment;
        @SerializedName("linkURL")
        private String linkURL;

        public String getLinkURL() {
            return linkURL != null ? linkURL : "";
        }

        public Assessment getAssessment() {
            // A missing assessment yields a new Assessment whose ids are all 0, so callers get
            // zeros rather than null.
            return assessment != null ? assessment : new Assessment();
        }
    }

    /**
     * The ints default to 0 when keys are missing, so a missing id cannot be told apart from an id
     * of 0.
     */
    public class Assessment {
        @SerializedName("assessmentId")
        private int assessmentId;
        @SerializedName("questionId")
        private int questionId;
        @SerializedName("authorAssignmentId")
        private int authorAssignmentId;
        @SerializedName("learnerAssignmentId")
        private int learnerAssignmentId;

        public int getQuestionId() {
            return questionId;
        }

        public int getAuthorAssignmentId() {
            return authorAssignmentId;
        }

        public int getLearnerAssignmentId() {
            return learnerAssignmentId;
        }
    }


    /**
     * An item inside a TOC entry, with its own body and page text, resource type and attached
     * files.
     */
    public class CourseArtifact {
        @SerializedName("displayTitle")
        private String displayTitle;
        @SerializedName("status")
        private String status;
        @SerializedName("title")
        private String title;
        @SerializedName("markAsDone")
        private Boolean markAsDone;
        @SerializedName("pageBody")
        private String pageBody;
        @SerializedName("body")
        private String body;
        @SerializedName("sortOrder")
        private Integer sortOrder;

        @SerializedName("_id")
        private String id;
        @SerializedName("resourceType")
        private String resourceType;
        @SerializedName("assetCourse")
        private List<AssetCourse> assetCourse = new ArrayList<>();

        public String getId() {
            return id != null ? id : "";
        }

        public String getStatus() {
            return status != null ? status : "";
        }

        public String getTitle() {
            return title != null ? title : "";
        }

        public String getDisplayTitle() {
            return displayTitle != null ? displayTitle : "";
        }

        public String getBody() {
            return body != null ? body : "";
        }

        public String getPageBody() {
            return pageBody != null ? pageBody : "";
        }

        public String getResourceType() {
            return resourceType != null ? resourceType : "";
        }

        public List<AssetCourse> getAssetCourse() {
            return assetCourse != null ? assetCourse : new ArrayList<AssetCourse>();
        }

        /**
         * Null when markAsDone is absent; check before unboxing.
         */
        public Boolean getMarkAsDone() {
            return markAsDone;
        }
    }

    /**
     * A node of the table of contents. courseTocs holds child nodes of the same type, so the
     * structure is a tree that nests to whatever depth the JSON gives.
     */
    public class CourseToc {
        @SerializedName("title")
        private String title;
        @SerializedName("type")
        private String type;
        private String indexHash;
        @SerializedName("markAsDone")
        private Boolean markAsDone;
        @SerializedName("status")
        private String status;
        @SerializedName("displayTitle")
        private String displayTitle;
        @SerializedName("linkText")
        private String linkText;
        /**
         * Primitive long timestamps, 0 when absent.
         */
        @SerializedName("updatedAt")
        private long updatedAt;
        @SerializedName("body")
        private String body;

        @SerializedName("createdBy")
        private String createdBy;
        @SerializedName("updatedBy")
        private String updatedBy;
        @SerializedName("tenantId")
        private Integer tenantId;
        @SerializedName("version")
        private Integer version;
        @SerializedName("_id")
        private String id;
        @SerializedName("createdAt")
        private long createdAt;
        @SerializedName("courseArtifacts")
        private List<CourseArtifact> courseArtifacts = new ArrayList<>();
        @SerializedName("properties")
        private Properties properties;
        @SerializedName("sortOrder")
        private Integer sortOrder;
        @SerializedName("courseTocs")
        private List<CourseToc> courseTocs = new ArrayList<>();
        @SerializedName("assetCourse")
        private List<AssetCourse> assetCourse = new ArrayList<>();
        @SerializedName("pageBody")
        private String pageBody;
        @SerializedName("likeDisLikestatus")
        private String likeDisLikestatus;



        /**
         * Marked transient, so Gson neither reads nor writes it; it is null until set at runtime
         * through setCourseTocAdapter.
         */
        private transient CourseTocAdapter courseTocAdapter;
        /**
         * UI expansion flag, false unless set. It is neither transient nor named, so Gson still
         * maps it by its field name.
         */
        private boolean isExpanded=false;

        public String getId() {
            return id != null ? id : "";
        }

        public String getTitle() {
            return title != null ? title : "";
        }

        public String getDisplayTitle() {
            return displayTitle != null ? displayTitle : "";
        }

        public String getPageBody() {
            return pageBody != null ? pageBody : "";
        }

        public String getType() {
            return type != null ? type : "";
        }

        public List<CourseArtifact> getCourseArtifacts() {
            return courseArtifacts != null ? courseArtifacts : new ArrayList<CourseArtifact>();
        }

        public Boolean getMarkAsDone() {
            return markAsDone;
        }

        public Properties getProperties() {
            // Missing properties yield a new Properties whose link is "" and whose assessment has
            // all-zero ids.
            return properties != null ? properties : new Properties();
        }

        public List<CourseToc> getCourseTocs() {
            return courseTocs != null ? courseTocs : new ArrayList<CourseToc>();
        }

        public String getBody() {
            return body != null ? body : "";
        }

        public List<AssetCourse> getAssetCourse() {
            return assetCourse != null ? assetCourse : new ArrayList<AssetCourse>();
        }

        public boolean isExpanded() {
            return isExpanded;
        }

        public void setExpanded(boolean expanded) {
            isExpanded = expanded;
        }

        public CourseTocAdapter getCourseTocAdapter() {
            return courseTocAdapter;
        }

        public void setCourseTocAdapter(CourseTocAdapter courseTocAdapter) {
            this.courseTocAdapter = courseTocAdapter;
        }

        public String getIndexHash() {
            return indexHash;
        }

        public void setIndexHash(String indexHash) {
            this.indexHash = indexHash;
        }
    }


    /**
     * Per-user wrapper around the course, with start and end dates and a TOC count.
     */
    public class UserCourseRender {
        /**
         * Primitive longs, 0 when absent.
         */
        @SerializedName("endDate")
        private long endDate;
        @SerializedName("startDate")
        private long startDate;
        @SerializedName("userId")
        private String userId;
        @SerializedName("numberOfToc")
        private Integer numberOfToc;
        @SerializedName("_id")
        private String id;
        @SerializedName("course")
        private Course course;

        public String getId() {
            return id != null ? id : "";
        }

        public String getUserId() {
            return userId != null ? userId : "";
        }

        /**
         * Has no fallback and returns null when "course" is missing, so check it before calling
         * getCourse().getCourseTocs().
         */
        public Course getCourse() {
            return course;
        }

        /**
         * An Integer wrapper, null when absent.
         */
        public Integer getNumberOfToc() {
            return numberOfToc;
        }

        public long getStartDate() {
            return startDate;
        }

        public long getEndDate() {
            return endDate;
        }
    }
}
