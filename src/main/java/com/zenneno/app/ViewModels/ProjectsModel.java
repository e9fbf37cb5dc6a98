package com.zenneno.app.ViewModels;

import android.content.Context;

import com.zenneno.app.model.ProjectMeta;

public abstract class ProjectsModel extends BaseViewModel {
    /**
     * Project callbacks. onError carries no detail about the failure.
     */
    public interface OnProjectCreated {
        void onProjectCreated();
        void onError();
    }

    public interface OnDataReceived {
        void onDataReceived(Object data);

    }
    /**
     * Each call builds a new REST-backed instance.
     */
    public static ProjectsModel getInstance(Context context){
        return new com.zenneno.app.RESTModels.ProjectsModel(context);
    }
    public abstract void getProjects(String userId, OnResponseReceivedListener listener);
    public abstract void getProjectMeta(String projectId, OnResponseReceivedListener listener);
    public abstract void updateProjectData(ProjectMeta projectMeta, OnResponseReceivedListener listener);
    public abstract void createProject(ProjectMeta projectMeta, OnResponseReceivedListener listener);
    /**
     * Two variants fetch a project with its members. Both take the same arguments.
     */
    public abstract void getProjectDataWithMembers(String projectId, OnResponseReceivedListener listener );
    public abstract void getProjectDataWithMembersV2(String projectId, OnResponseReceivedListener listener );
    public abstract void getOwnedProjects(String userId, OnResponseReceivedListener listener);
    public abstract void getProjectMembers(String projectId, OnResponseReceivedListener listener);
    public abstract void inviteUserToProject(String projectId, String userId, OnResponseReceivedListener listener);
    public abstract void removeMemberFromProject(String projectId, String memberId, OnResponseReceivedListener listener);
    /**
     * Needs the invite id and the responding user id together. The response is passed as a string.
     */
    public abstract void respondToInvite(String projectId, String inviteId, String userId, String response, OnResponseReceivedListener listener);
    public abstract void leaveProject(String projectId, String memberId, OnResponseReceivedListener listener);
    /**
     * Takes ids serialized into one string rather than a single project id.
     */
    public abstract void delete(String idsString, OnResponseReceivedListener listener);
}
