# Server stand-in: session "Sleep". Lines time(s);frequency(Hz);marker;sound;light;synchro.
0;10;0;100;100;0
120;8;0;100;100;0
300;6;0;100;100;0
600;4;0;100;100;0
900;3;0;100;100;0
