// Stand-in for net.minecraft.client.CameraType: first person, third person back or front.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON(true),
    THIRD_PERSON_BACK(false),
    THIRD_PERSON_FRONT(false);

    private final boolean firstPerson;

    CameraType(boolean firstPerson) {
        this.firstPerson = firstPerson;
    }
}
