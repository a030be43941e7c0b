# Server stand-in: session "Relaxation". Lines time(s);frequency(Hz);marker;sound;light;synchro.
0;14;0;100;100;0
60;12;0;100;100;0
120;10;0;100;100;0
240;9;0;100;100;0
360;8;0;100;100;0
480;10;0;100;100;0
600;12;0;100;100;0
