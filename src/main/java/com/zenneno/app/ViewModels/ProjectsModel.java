/*
 * Abstract project model covering the whole project cycle. It creates, fetches and updates
 * ProjectMeta, lists a user's projects and owned projects, and manages members through invites,
 * invite responses, removal and leaving. It also deletes projects. getInstance returns a new
 * REST-backed implementation on each call, and each declared operation hands its result to an
 * OnResponseReceivedListener.
 */
package com.zenneno.app.ViewModels;

import android.content.Context;

import com.zenneno.app.model.ProjectMeta;

public abstract class ProjectsModel extends BaseViewModel {
    /**
     * Success and error callbacks for creating a project. The error callback carries no detail.
     */
    public interface OnProjectCreated {
        void onProjectCreated();
        void onError();
    }

    /**
     * Delivers an untyped result, so the receiver must cast data to the type it expects.
     */
    public interface OnDataReceived {
        void onDataReceived(Object data);

    }
    public static ProjectsModel getInstance(Context context){
        return new com.zenneno.app.RESTModels.ProjectsModel(context);
    }
    public abstract void getProjects(String userId, OnResponseReceivedListener listener);
    public abstract void getProjectMeta(String projectId, OnResponseReceivedListener listener);
    public abstract void updateProjectData(ProjectMeta projectMeta, OnResponseReceivedListener listener);
    public abstract void createProject(ProjectMeta projectMeta, OnResponseReceivedListener listener);
    /**
     * Two variants fetch projects with their members: one project by its id, or all of a user's.
     */
    public abstract void getProjectDataWithMembers(String projectId, OnResponseReceivedListener listener );
    public abstract void getProjectDataWithMembersV2(String userId, OnResponseReceivedListener listener );
    public abstract void getOwnedProjects(String userId, OnResponseReceivedListener listener);
    public abstract void getProjectMembers(String projectId, OnResponseReceivedListener listener);
    /**
     * Argument order is user id first, then project id. removeMemberFromProject and leaveProject
     * take the project id first.
     */
    public abstract void inviteUserToProject(String userId, String projectId, OnResponseReceivedListener listener);
    public abstract void removeMemberFromProject(String projectId, String memberId, OnResponseReceivedListener listener);
    /**
     * The response ("accept" or "reject") is passed as a string, with the private feed item of the
     * invite.
     */
    public abstract void respondToInvite(String response, String userId, String projectId, String privateFeedId, OnResponseReceivedListener listener);
    /**
     * Same argument order as removeMemberFromProject: project id first, then the member's id.
     */
    public abstract void leaveProject(String projectId, String memberId, OnResponseReceivedListener listener);
    public abstract void delete(String projectId, OnResponseReceivedListener listener);
}
